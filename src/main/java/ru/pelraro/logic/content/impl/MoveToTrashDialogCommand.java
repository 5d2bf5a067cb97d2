/*
 * After the action completes, adds a move-complete result dialog for folder 500002, with undo
 * messages and an undo listener taken from the argument bundle. The dialog is targeted at the
 * fragment with the REMOVE request code. Commands are built through the nested factory, which
 * presets the same folder id, the value that CompositeEditor.moveToFolder logs as a move to bin.
 */
package ru.pelraro.logic.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class MoveToTrashDialogCommand extends DialogResultCommand {

    public static class MoveToTrashFactory extends Builder {

        public MoveToTrashFactory() {
            setFolderId(500002L);
        }

        @Override
        protected DialogResultCommand create(Bundle args, RequestCode requestCode, FragmentTarget target, ResultReceiverDialog.DialogResultReceiver receiver, FragmentManager fm) {
            return createCommand(args, requestCode, target, receiver, fm);
        }

        protected MoveToTrashDialogCommand createCommand(Bundle args, RequestCode requestCode, FragmentTarget target, ResultReceiverDialog.DialogResultReceiver receiver, FragmentManager fm) {
            return new MoveToTrashDialogCommand(args, requestCode, target, receiver, fm);
        }
    }

    private MoveToTrashDialogCommand(Bundle args, RequestCode requestCode, @Nullable FragmentTarget fragmentTarget, @Nullable ResultReceiverDialog.DialogResultReceiver receiver, @Nullable FragmentManager fm) {
        super(args, requestCode, fragmentTarget, receiver, fm);
    }

    @Override
    protected void onCompleted() {
        // Without a fragment manager there is nowhere to add the dialog, so completion shows
        // nothing.
        if (getFragmentManager() == null) {
            return;
        }
        UndoStringProvider undoMessages = (UndoStringProvider) getArgs().getSerializable("undo_messages_provider");
        UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArgs().getSerializable("extra_undo_prepared_listener");
        // The folder id is fixed here rather than read from the bundle, unlike the move-from-trash
        // command.
        ActionResultDialog dialog = getMoveDialogFactory().createMoveCompleteDialog(500002L, getEditorFactory(), undoMessages, undoPreparedListener);
        dialog.setTargetFragmentWithCode(getFragment(), EntityAction.REMOVE.getCode(getEntity()).id());
        // commitAllowingStateLoss commits even after the host saved its state, so the dialog may
        // be lost on restore.
        getFragmentManager().beginTransaction().add(dialog, "MoveTrashComplete").commitAllowingStateLoss();
    }

}
