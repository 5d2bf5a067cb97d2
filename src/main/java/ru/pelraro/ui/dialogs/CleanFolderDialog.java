/*
 * A progress dialog that empties the folder whose id is stored in its arguments. performAction
 * sends a CleanFolderEvent to the access provider, and the event asks the data manager to clean
 * that folder. The event's callback plays the remove sound and dismisses the dialog both on
 * completion and on a network error. On a network error it also shows an offline snackbar, but
 * only if the host activity supplied a SnackbarUpdater in onAttach.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.SnackbarHost;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.util.sound.SoundPresets;
import ru.pelraro.util.sound.SoundService;

public class CleanFolderDialog extends ActionResultDialog {

    /**
     * Null unless the host activity is a SnackbarHost; onNetworkError checks it before use.
     */
    private SnackbarUpdater snackbarUpdater;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SnackbarHost) {
            snackbarUpdater = ((SnackbarHost) activity).getSnackbarUpdater();
        }
    }

    /**
     * Passes 0 as the title id together with the cleaning-progress message, and stores the folder
     * id under "folder" for CleanFolderEvent to read.
     */
    public static ActionResultDialog newInstance(long id) {
        ActionResultDialog resultDialog = new CleanFolderDialog();
        int message = R.string.cleaning_progress;
        resultDialog.setArguments(createArguments(0, message, id));
        return resultDialog;
    }

    /**
     * Builds the base title and message arguments with the two-argument helper, then adds the
     * folder id.
     */
    protected static Bundle createArguments(int titleId, int messageId, long id) {
        Bundle args = createArguments(titleId, messageId);
        args.putLong("folder", id);
        return args;
    }

    private void playCleaningSound() {
        SoundService.fromContext(getContext()).play(SoundPresets.removeSound());
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new CleanFolderEvent(this));
    }

    private static class CleanFolderEvent extends FragmentAccessEvent<CleanFolderDialog, MailContentApi.ActionCallback> {
        private static final long serialVersionUID = 8966082399887015154L;

        protected CleanFolderEvent(CleanFolderDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            CleanFolderDialog dialog = getOwnerOrThrow();
            // Bundle.getLong returns 0 if the key is absent, so an instance created without
            // newInstance would clean folder id 0.
            long folderId = dialog.getArguments().getLong("folder");
            getDataManagerOrThrow().cleanFolder(accessCallBack, folderId, this);
        }

        /**
         * Also dismisses the dialog as soon as access is granted, so it may already be gone when
         * the callback later dismisses it again.
         */
        @Override
        protected void onAccess(@NonNull CleanFolderDialog owner) {
            super.onAccess(owner);
            owner.dismissAllowingStateLoss();
        }

        @Override
        public boolean onCancelled() {
            // The owner can be null once detached; in that case there is nothing to dismiss.
            CleanFolderDialog target = getOwner();
            if (target != null) {
                target.dismissAllowingStateLoss();
            }
            return true;
        }


        @NonNull
        @Override
        protected MailContentApi.ActionCallback getCallHandler(@NonNull final CleanFolderDialog dialog) {
            return new MailContentApi.ActionCallback() {
                @Override
                public void onCompleted() {
                    dialog.playCleaningSound();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onNetworkError() {
                    dialog.playCleaningSound();
                    dialog.dismissAllowingStateLoss();

                    // The application context comes from the event and may be null; the snackbar
                    // is skipped in that case or when the host provided no updater.
                    Context context = CleanFolderEvent.this.getAppContext();
                    if (dialog.snackbarUpdater != null && context != null) {
                        SnackbarMessage message = new SnackbarMessage();
                        message.setText(context.getString(R.string.offline_search_connection_error));
                        message.setDuration(2750);
                        dialog.snackbarUpdater.showMessage(message);
                    }
                }
            };
        }
    }
}
