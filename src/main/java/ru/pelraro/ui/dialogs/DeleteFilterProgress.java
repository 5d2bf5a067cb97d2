/*
 * Shows a progress dialog while one or more mail filters are deleted for an account. The filter
 * names and login go into the argument bundle, and performAction hands a DeleteFilterEvent to the
 * access provider. That event reads the names and login back and calls deleteFilters on the data
 * manager. The returned callback either toasts success and sends RESULT_OK, or toasts and logs an
 * error, and in both cases dismisses the dialog; cancellation, access denial and onAccess dismiss
 * it too.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;

public class DeleteFilterProgress extends ActionResultDialog {

    /**
     * Filters are varargs, so a single name or an array can be passed; they are stored as a string
     * array under "filters".
     */
    public static DeleteFilterProgress create(String login, String... filters) {
        DeleteFilterProgress dialog = new DeleteFilterProgress();
        dialog.setArguments(createArguments(0, R.string.filter_deleting_progress, login, filters));
        return dialog;
    }

    protected static Bundle createArguments(int id, int message, String login, String... filters) {
        Bundle bundle = createArguments(id, message);
        bundle.putStringArray("filters", filters);
        bundle.putString("account_name", login);
        return bundle;
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new DeleteFilterEvent(this));
    }

    private void onFilterDeleted() {
        Toast.makeText(getActivity(), R.string.delete_filter_status_ok, Toast.LENGTH_SHORT).show();
        sendResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onDeleteError(String message) {
        // Deletion errors share the "Settings_Filters_Error" event with filter creation, and the
        // event is logged only while the dialog is added.
        Toast.makeText(getActivity(), R.string.delete_filter_status_error, Toast.LENGTH_SHORT).show();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Filters_Error", params);
        }
    }

    /**
     * Extends FragmentAccessEvent directly rather than FilterDialogFragmentAccessEvent, so it
     * overrides cancellation and access denial itself, while PIN, auth and data-manager-not-ready
     * denials keep the base behaviour.
     */
    private static class DeleteFilterEvent extends FragmentAccessEvent<DeleteFilterProgress, MailContentApi.NameCallback> {

        private static final long serialVersionUID = -5753297406902400706L;

        protected DeleteFilterEvent(DeleteFilterProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder builder) throws AccessibilityException {
            Bundle args = getOwnerOrThrow().getArguments();
            MailContentApi dataManager = getDataManagerOrThrow();
            String login = args.getString("account_name");
            // The login and filter array are read from the same bundle keys that createArguments
            // wrote, and the event is passed as the callback target.
            dataManager.deleteFilters(builder, this, login, args.getStringArray("filters"));
        }

        @Override
        public boolean onCancelled() {
            // getOwner may return null after the dialog is gone, in which case nothing is
            // dismissed; the method always returns true.
            DeleteFilterProgress dialog = getOwner();
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return true;
        }

        @Override
        protected void onAccess(@NonNull DeleteFilterProgress dialog) {
            super.onAccess(dialog);
            dialog.dismissAllowingStateLoss();
        }

        @Override
        public void onAccessDenied() {
            getOwnerOrThrow().dismissAllowingStateLoss();
        }

        @NonNull
        @Override
        protected MailContentApi.NameCallback getCallHandler(@NonNull final DeleteFilterProgress progress) {
            return new MailContentApi.NameCallback() {
                @Override
                public void onSuccess() {
                    // Each outcome toasts and sets the result before dismissing with state loss
                    // allowed.
                    progress.onFilterDeleted();
                    progress.dismissAllowingStateLoss();
                }

                @Override
                public void onError(String message) {
                    progress.onDeleteError(message);
                    progress.dismissAllowingStateLoss();
                }
            };
        }
    }
}
