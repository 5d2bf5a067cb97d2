/*
 * Command that shows a completion dialog for marking as not spam once its dialog result flow
 * completes. MarkNoSpamFactory presets the folder id and builds the command. onCompleted reads the
 * undo string provider and undo listener from the command's arguments, creates the dialog and
 * targets it at the fragment. It then adds the dialog through the fragment manager, and does
 * nothing at all when no fragment manager is available.
 */
package ru.pelraro.logic.content.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.MarkNoSpamCompleteDialog;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MarkNoSpamOperation")
public class MarkNoSpamOperation extends DialogResultCommand {
    private final static Log LOG = Log.getLog(MarkNoSpamOperation.class);

    /**
     * This instance initializer runs for every factory instance, so each factory starts with
     * folder id 0L.
     */
    public static class MarkNoSpamFactory extends Builder {
        {
            setFolderId(0L);
        }

        @Override
        protected DialogResultCommand create(Bundle params, RequestCode requestCode, FragmentTarget fragmentTarget, ResultReceiverDialog.DialogResultReceiver resultReceiver, FragmentManager fm) {
            return newCommand(params, requestCode, fragmentTarget, resultReceiver, fm);
        }

        /**
         * Kept apart from create so that it returns the concrete MarkNoSpamOperation type; create
         * only widens that type.
         */
        protected MarkNoSpamOperation newCommand(Bundle params, RequestCode requestCode, FragmentTarget fragmentTarget, ResultReceiverDialog.DialogResultReceiver resultReceiver, FragmentManager fm) {
            return new MarkNoSpamOperation(params, requestCode, fragmentTarget, resultReceiver, fm);
        }
    }

    private MarkNoSpamOperation(Bundle params, RequestCode requestCode, @Nullable FragmentTarget fragmentTarget, @Nullable ResultReceiverDialog.DialogResultReceiver resultReceiver, @Nullable FragmentManager fragmentManager) {
        super(params, requestCode, fragmentTarget, resultReceiver, fragmentManager);
    }

    @Override
    protected void onCompleted() {
        LOG.d("submitInternal()");

        final FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        // A key missing from the bundle yields null, and the cast passes null through unchanged.
        final UndoStringProvider undoStringProvider = (UndoStringProvider) getArgs()
            .getSerializable("undo_messages_provider");

        final UndoPreparedListener undoPreparedListener = (UndoPreparedListener) getArgs()
            .getSerializable("extra_undo_prepared_listener");

        ActionResultDialog dialog = MarkNoSpamCompleteDialog.newInstance(getEditorFactory(), undoStringProvider, undoPreparedListener);
        // The request code is the UNSPAM action's code for this command's entity, so the target
        // fragment receives the result under that id.
        dialog.setTargetFragmentWithCode(getFragment(), EntityAction.UNSPAM.getCode(getEntity()).id());

        // commitAllowingStateLoss adds the dialog even after the host's state has been saved. The
        // dialog may then be lost if that state is restored.
        fm.beginTransaction().add(dialog, "MarkNoSpamComplete").commitAllowingStateLoss();
    }
}
