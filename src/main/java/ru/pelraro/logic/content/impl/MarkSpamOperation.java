/*
 * Command that shows a completion dialog for marking as spam once its dialog result flow
 * completes. MarkSpamFactory presets the folder id and builds the command. onCompleted reads the
 * undo string provider and undo listener from the arguments, targets the dialog at the fragment,
 * and adds it through the fragment manager. Nothing is shown when no fragment manager is
 * available.
 */
package ru.pelraro.logic.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MarkSpamCompleteDialog;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;

public class MarkSpamOperation extends DialogResultCommand {

    /**
     * This instance initializer runs for every factory instance, so each factory starts with
     * folder id -1L.
     */
    public static class MarkSpamFactory extends Builder {
        {
            setFolderId(-1L);
        }

        @Override
        protected DialogResultCommand create(Bundle params, RequestCode requestCode, FragmentTarget fragmentTarget, ResultReceiverDialog.DialogResultReceiver resultReceiver, FragmentManager fm) {
            return newCommand(params, requestCode, fragmentTarget, resultReceiver, fm);
        }

        /**
         * Returns the concrete MarkSpamOperation type, which create then widens to
         * DialogResultCommand.
         */
        protected MarkSpamOperation newCommand(Bundle params, RequestCode requestCode, FragmentTarget fragmentTarget, ResultReceiverDialog.DialogResultReceiver resultReceiver, FragmentManager fm) {
            return new MarkSpamOperation(params, requestCode, fragmentTarget, resultReceiver, fm);
        }
    }

    private MarkSpamOperation(Bundle params, RequestCode requestCode, @Nullable FragmentTarget fragmentTarget, @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver, @Nullable FragmentManager fragmentManager) {
        super(params, requestCode, fragmentTarget, resultReceiver, fragmentManager);
    }

    @Override
    protected void onCompleted() {
        final FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // A missing key yields null from getSerializable, and the cast lets that null through.
        final UndoStringProvider undoStringProvider = (UndoStringProvider) getArgs()
            .getSerializable("undo_messages_provider");

        final UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArgs()
            .getSerializable("extra_undo_prepared_listener");

        ActionResultDialog dialog = MarkSpamCompleteDialog.newInstance(getEditorFactory(), undoStringProvider, undoPreparedListener);
        // The request code is the SPAM action's code for the command's entity, so the target
        // fragment receives the result under that id.
        dialog.setTargetFragmentWithCode(getFragment(), EntityAction.SPAM.getCode(getEntity()).id());
        // The commit is allowed after the host state is saved; the dialog may then be lost on
        // restore.
        fm.beginTransaction().add(dialog, "MarkSpamComplete").commitAllowingStateLoss();
    }
}
