/*
 * Shows a progress dialog while a mail folder is deleted and turns each outcome into a status
 * message, a result and, for failures, an analytics event. The folder is stored under
 * "extra_folder", and performAction hands a DeleteFolderEvent to the access provider, whose access
 * step reads the folder back and calls deleteFolder. The callback tells apart success, a folder
 * that no longer exists, and other errors. The callbacks and the access-outcome overrides dismiss
 * the dialog. A folder-level access denial also returns the folder to the caller with result code
 * 101.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class DeleteFolderProgress extends ActionResultDialog {

    public static DeleteFolderProgress create(MailBoxFolder folder) {
        DeleteFolderProgress dialog = new DeleteFolderProgress();
        dialog.setArguments(createArguments(0, R.string.folder_deleting_progress, folder));
        return dialog;
    }

    protected static Bundle createArguments(int id, int message, MailBoxFolder folder) {
        Bundle bundle = createArguments(id, message);
        // The same "extra_folder" key is reused for the folder put into the result intent by
        // onFolderAccessDenied.
        bundle.putSerializable("extra_folder", folder);
        return bundle;
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new DeleteFolderEvent(this));
    }

    private void onFolderDeleted() {
        showStatusMessage(R.string.delete_folder_status_ok);
        sendResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onFolderNotFound(String message) {
        showStatusMessage(R.string.delete_folder_status_not_exist);
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Folders_Error", params);
        }
    }

    @Analytics
    private void onDeleteError(String message) {
        showStatusMessage(R.string.delete_folder_status_error);
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Folders_Error", params);
        }
    }

    private void showStatusMessage(int messageId) {
        // The status text for all three callback outcomes goes through DefaultAppReporter, built
        // from the fragment's current context.
        DefaultAppReporter.from(getContext()).createBuilder().setMessage(messageId).report();
    }

    private static class DeleteFolderEvent extends FragmentAccessEvent<DeleteFolderProgress, MailContentApi.FolderCallback> {

        private static final long serialVersionUID = -8745089087703422957L;

        protected DeleteFolderEvent(DeleteFolderProgress dialog) {
            super(dialog);
        }

        @Override
        public void access(AccessCallBackHolder builder) throws AccessibilityException {
            // The folder is cast back from Serializable; a bundle without it passes null to
            // deleteFolder.
            MailBoxFolder folder = (MailBoxFolder) getOwnerOrThrow().getArguments().getSerializable("extra_folder");
            MailContentApi dataManager = getDataManagerOrThrow();
            dataManager.deleteFolder(builder, folder, this);
        }

        @NonNull
        @Override
        protected MailContentApi.FolderCallback getCallHandler(@NonNull final DeleteFolderProgress dialog) {
            return new MailContentApi.FolderCallback() {
                @Override
                public void onSuccess() {
                    dialog.onFolderDeleted();
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onFolderNotExist(String name) {
                    dialog.onFolderNotFound(name);
                    dialog.dismissAllowingStateLoss();
                }

                @Override
                public void onError(String message) {
                    dialog.onDeleteError(message);
                    dialog.dismissAllowingStateLoss();
                }
            };
        }

        @Override
        public void onAccessed() {
            // Runs the base handling first, then dismisses only if the owner still exists, unlike
            // onAccessDenied, which uses getOwnerOrThrow.
            super.onAccessed();
            DeleteFolderProgress dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
        }

        @Override
        protected void onAccess(@NonNull DeleteFolderProgress dialog) {
            super.onAccess(dialog);
            dialog.dismissAllowingStateLoss();
        }

        @Override
        public void onAccessDenied() {
            getOwnerOrThrow().dismissAllowingStateLoss();
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
            // Dismisses the dialog, hands the denied folder back through result code 101 under
            // "extra_folder", and shows a long error message using the application context, which
            // is looked up and null-checked separately from the dialog. Marking the event
            // logically complete comes last, after the result and message have been sent.
            DeleteFolderProgress dialog = getOwnerOrThrow();
            dialog.dismissAllowingStateLoss();
            Intent intent = new Intent();
            intent.putExtra("extra_folder", (Serializable) folder);
            dialog.sendResult(101, intent);
            Context context = getAppContext();
            if(context != null){
                DefaultAppReporter.from(context).createBuilder().setMessage(R.string.delete_folder_status_error).showLong().report();
            }
            setLogicallyComplete(true);
        }

        @Override
        public boolean onCancelled() {
            // A cancel after the dialog is gone dismisses nothing; the method always returns true.
            DeleteFolderProgress dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }
    }
}
