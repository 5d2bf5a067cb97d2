/*
 * Progress dialog that saves changes to a mail filter and reports the outcome with toasts.
 * newInstance packs the account, filter parameters and filter id into the arguments. performAction
 * runs an UpdateFilterEvent, which reads them back and calls updateFilter on the data manager.
 * Both callbacks dismiss the dialog and toast any already existing filter names. Then success
 * toasts and returns RESULT_OK, while failure toasts an error and logs an analytics event.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.utils.collections.StringLists;

public class UpdateFilterProgress extends ActionResultDialog {

    public static ActionResultDialog newInstance(String accountName, FilterParameters filterParameters,
                                                 String filterId) {
        ActionResultDialog dialog = new UpdateFilterProgress();
        Bundle arguments = createArguments(0, R.string.filter_saving_progress);
        arguments.putSerializable("filter_parameters", filterParameters);
        arguments.putString("account_name", accountName);
        arguments.putString("filter_id", filterId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new UpdateFilterEvent(this));
    }

    private void showAlreadyExistsError(List<String> existFilters) {
        // A null or empty list shows nothing.
        if (existFilters != null && existFilters.size() > 0) {
            String template = getResources().getQuantityString(R.plurals.filterAlreadyExist, existFilters.size());
            // The plural template is picked by list size and filled with the names joined by
            // StringLists.join, so two names select the plural form and both appear in one string.
            String existFiltersError = String.format(template, StringLists.join(existFilters));
            Toast.makeText(getActivity(), existFiltersError, Toast.LENGTH_LONG).show();
        }
    }

    private void onFilterUpdated(String accountName) {
        Toast.makeText(getActivity(), R.string.filter_has_been_changed, Toast.LENGTH_LONG).show();

        Intent intent = new Intent();
        intent.putExtra("updated_filter_id", accountName);
        sendResult(Activity.RESULT_OK, intent);
    }

    @Analytics
    private void showUpdateError(String reason) {
        Toast.makeText(getActivity(), R.string.unable_to_change_filter, Toast.LENGTH_LONG).show();
        // When detached, an AnalyticsContext is used, which the check below excludes, so only an
        // attached dialog logs the error.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> details = new LinkedHashMap<>();
        // String.valueOf keeps a null reason as "null".
        details.put("Error", String.valueOf(reason));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Filters_Error", details);
        }
    }

    /**
     * Holds no copies of its own; it reads the account, parameters and filter id from the owner's
     * arguments when access runs.
     */
    private static class UpdateFilterEvent extends FilterDialogFragmentAccessEvent<UpdateFilterProgress, MailContentApi.ListActionCallback> {

        private static final long serialVersionUID = 3356667228099994405L;

        protected UpdateFilterEvent(UpdateFilterProgress dialog) {
            super(dialog);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            Bundle arguments = getOwnerOrThrow().getArguments();
            FilterParameters filterParameters =
                    (FilterParameters) arguments.getSerializable("filter_parameters");
            String accountName = arguments.getString("account_name");
            String filterId = arguments.getString("filter_id");
            // This event is passed as the handler, so the update's outcome comes back through
            // getCallHandler.
            getDataManagerOrThrow().updateFilter(accountName, accessCallBack, filterParameters, filterId, this);
        }

        @NonNull
        @Override
        protected MailContentApi.ListActionCallback getCallHandler(@NonNull final UpdateFilterProgress dialog) {
            return new MailContentApi.ListActionCallback() {
                @Override
                public void onUpdated(List<String> existFilters, String accountName) {
                    // finish runs first, so the existing-filter toast is posted before the success
                    // toast and the result.
                    finish(existFilters);
                    dialog.onFilterUpdated(accountName);
                }

                @Override
                public void onError(List<String> existFilters, String reason) {
                    // The error path sends no result, only toasts and the analytics event.
                    finish(existFilters);
                    dialog.showUpdateError(reason);
                }

                private void finish(List<String> existFilters) {
                    // Shared by both outcomes: dismiss, then report any existing filters.
                    dialog.dismissAllowingStateLoss();
                    dialog.showAlreadyExistsError(existFilters);
                }
            };
        }
    }
}
