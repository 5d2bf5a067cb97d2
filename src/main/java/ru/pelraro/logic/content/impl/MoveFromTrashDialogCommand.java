/*
 * After the action completes, shows a move-complete result dialog whose target folder, undo
 * messages and undo listener come from the argument bundle. The dialog is targeted at the fragment
 * with the REMOVE_FROM_TRASH request code for the entity. The constructor is private, so commands
 * are built through the nested factory, which presets folder id -1, the value that
 * CompositeEditor.moveToFolder logs as a delete.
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
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RemoveFromTrashOperation")
public class MoveFromTrashDialogCommand extends DialogResultCommand {

    private final static Log log = Log.getLog(MoveFromTrashDialogCommand.class);

    private MoveFromTrashDialogCommand(Bundle args, RequestCode requestCode, @Nullable FragmentTarget fragmentTarget, @Nullable ResultReceiverDialog.DialogResultReceiver receiver, @Nullable FragmentManager fm) {
        super(args, requestCode, fragmentTarget, receiver, fm);
    }

    @Override
    protected void onCompleted() {
        // Without a fragment manager there is nowhere to add the dialog, so completion shows
        // nothing.
        if (getFragmentManager() == null) {
            return;
        }
        // getLong returns 0 when the key is absent.
        long folderId = getArgs().getLong("folder_id");
        // Missing entries come back null; an entry of the wrong type throws ClassCastException at
        // the cast.
        UndoStringProvider undoMessages = (UndoStringProvider) getArgs().getSerializable("undo_messages_provider");
        UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArgs().getSerializable("extra_undo_prepared_listener");
        ActionResultDialog dialog = getMoveDialogFactory().createMoveCompleteDialog(folderId, getEditorFactory(), undoMessages, undoPreparedListener);
        dialog.setTargetFragmentWithCode(getFragment(), EntityAction.REMOVE_FROM_TRASH.getCode(getEntity()).id());
        // commitAllowingStateLoss lets the dialog be added even after the host saved its state,
        // but the dialog may then be lost on restore.
        getFragmentManager().beginTransaction().add(dialog, "MoveFromTrashComplete").commitAllowingStateLoss();
    }

    public static class MoveFromTrashFactory extends DialogResultCommand.Builder {

        public MoveFromTrashFactory() {
            setFolderId(-1L);
        }

        @Override
        protected DialogResultCommand create(Bundle args, RequestCode requestCode, FragmentTarget target, ResultReceiverDialog.DialogResultReceiver receiver, FragmentManager fm) {
            return createCommand(args, requestCode, target, receiver, fm);
        }

        /**
         * Protected so a subclass can return its own command type while create stays unchanged.
         */
        protected MoveFromTrashDialogCommand createCommand(Bundle args, RequestCode requestCode, FragmentTarget target, ResultReceiverDialog.DialogResultReceiver receiver, FragmentManager fm) {
            return new MoveFromTrashDialogCommand(args, requestCode, target, receiver, fm);
        }
    }

}
