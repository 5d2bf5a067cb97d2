/*
 * Shows a progress dialog while a mail folder is created and reports the result. The folder is
 * stored in the argument bundle under "folder", and performAction hands a CreateFolderEvent to the
 * access provider. The event's access step reads the folder back and calls createFolder on the
 * data manager. The callback from getCallHandler reports success with RESULT_OK, or reports and
 * logs an error, and dismisses the dialog afterwards; access denial, onAccess and cancellation
 * also dismiss it.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class CreateFolderProgress extends ActionResultDialog {

    public static ActionResultDialog create(MailBoxFolder folder) {
        ActionResultDialog dialog = new CreateFolderProgress();
        dialog.setArguments(createArguments(0, R.string.folder_creating_progress, folder));
        return dialog;
    }

    /**
     * Builds on the base two-argument builder by adding the folder as a Serializable; the key must
     * match the one read in CreateFolderEvent.access.
     */
    protected static Bundle createArguments(int id, int message, MailBoxFolder folder) {
        Bundle bundle = createArguments(id, message);
        bundle.putSerializable("folder", folder);
        return bundle;
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new CreateFolderEvent(this));
    }

    private void onFolderCreated() {
        // The success message goes through DefaultAppReporter, while the error path below uses
        // AppReporter.
        DefaultAppReporter.from(getContext()).createBuilder().setMessage(R.string.add_folder_status_ok).report();
        sendResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onCreateError(String message) {
        AppReporter.from(getContext()).createBuilder().setMessage(R.string.add_folder_status_error).report();
        // The error event is logged only while the dialog is added; once it is not, the context is
        // an AnalyticsContext and the check skips it.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Folders_Error", params);
        }
    }

    private static class CreateFolderEvent extends FragmentAccessEvent<CreateFolderProgress, MailContentApi.StringResultCallback> {

        private static final long serialVersionUID = -4030519178405027140L;

        protected CreateFolderEvent(CreateFolderProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder builder) throws AccessibilityException {
            CreateFolderProgress progress = getOwnerOrThrow();
            MailBoxFolder folder = (MailBoxFolder) progress.getArguments().getSerializable("folder");
            MailContentApi dataManager = getDataManagerOrThrow();
            dataManager.createFolder(builder, folder, this);
        }

        @NonNull
        @Override
        protected MailContentApi.StringResultCallback getCallHandler(@NonNull final CreateFolderProgress progress) {
            return new MailContentApi.StringResultCallback() {
                @Override
                public void onSuccess() {
                    // Both outcomes run the dialog's own handler first and then dismiss with state
                    // loss allowed, so dismissal also works after the activity has saved its
                    // state.
                    progress.onFolderCreated();
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onError(String message) {
                    progress.onCreateError(message);
                    progress.dismissAllowingStateLoss();
                }
            };
        }

        @Override
        public void onAccessDenied() {
            getOwnerOrThrow().dismissAllowingStateLoss();
        }

        @Override
        protected void onAccess(@NonNull CreateFolderProgress dialog) {
            // The base handling runs before the dialog is dismissed.
            super.onAccess(dialog);
            dialog.dismissAllowingStateLoss();
        }

        @Override
        public boolean onCancelled() {
            // Uses getOwner with a null check rather than getOwnerOrThrow, so a cancel after the
            // dialog is gone does nothing; it always returns true.
            CreateFolderProgress dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
