/*
 * Shows a progress dialog while a mail filter is created for one account, then reports the
 * outcome. The factory stores the filter parameters and account login in the argument bundle, and
 * performAction hands a CreateFilterEvent to the access provider. The event's access step reads
 * those arguments back and asks the data manager to create the filter. The answer comes through
 * the callback built in getCallHandler, which dismisses the dialog and toasts any folders the
 * filter already exists in. It then either sends RESULT_OK or toasts an error and logs it to
 * analytics.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.ContextWrapper;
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

public class CreateFilterProgress extends ActionResultDialog {

    public static CreateFilterProgress create(FilterParameters filterParams, String login) {
        CreateFilterProgress dialog = new CreateFilterProgress();
        // The keys "filter_parameters" and "account_name" must match the ones read back in
        // CreateFilterEvent.access; the base arguments carry id 0 and the creating-progress text.
        Bundle arg = createArguments(0, R.string.filter_creating_progress);
        arg.putSerializable("filter_parameters", filterParams);
        arg.putString("account_name", login);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    protected void performAction() {
        getAccessProvider().execute(new CreateFilterEvent(this));
    }

    private void onFilterAdded() {
        Toast.makeText(getActivity(), R.string.filter_has_been_added, Toast.LENGTH_LONG).show();
        sendResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onCreateError(String message) {
        Toast.makeText(getActivity(), R.string.unable_to_create_filter, Toast.LENGTH_LONG).show();
        // When the fragment is not added, the context becomes an AnalyticsContext and the check
        // below skips the event, so the error is logged only while the dialog is added.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Error", String.valueOf(message));
        if(!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Filters_Error", params);
        }
    }

    /**
     * Extending FilterDialogFragmentAccessEvent means that PIN, auth and data-manager-not-ready
     * denials, and cancellation, also dismiss this dialog.
     */
    private static class CreateFilterEvent extends FilterDialogFragmentAccessEvent<CreateFilterProgress, MailContentApi.FilterCallback> {

        private static final long serialVersionUID = 922771239715859105L;

        protected CreateFilterEvent(CreateFilterProgress owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder builder) throws AccessibilityException {
            CreateFilterProgress progress = getOwnerOrThrow();
            FilterParameters filterParams = (FilterParameters) progress.getArguments().getSerializable("filter_parameters");
            String login = progress.getArguments().getString("account_name");
            MailContentApi dataManager = getDataManagerOrThrow();
            // Both arguments come from the owner's bundle, and the event itself is passed to
            // createFilter as the callback target.
            dataManager.createFilter(login, builder, filterParams, this);
        }

        @NonNull
        @Override
        protected MailContentApi.FilterCallback getCallHandler(@NonNull final CreateFilterProgress progress) {
            return new MailContentApi.FilterCallback() {
                @Override
                public void onSuccess(List<String> existInFolders) {
                    // Success and error both dismiss first and then toast the folders the filter
                    // already exists in, so the duplicate notice appears in either outcome.
                    dismissAndShow(existInFolders);
                    progress.onFilterAdded();
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onError(List<String> existInFolders, String message) {
                    dismissAndShow(existInFolders);
                    progress.onCreateError(message);
                }

                private void dismissAndShow(List<String> existInFolders) {
                    // Dismissing with state loss allowed lets the dialog close even after the
                    // activity has saved its state.
                    progress.dismissAllowingStateLoss();
                    progress.showAlreadyExistMessage(existInFolders);
                }
            };
        }
    }

    private void showAlreadyExistMessage(List<String> existInFolders) {
        // A null or empty list shows nothing. For two folders, the plural form for a quantity of 2
        // is chosen, the names are joined with StringLists.join, and the result is formatted into
        // that template as one long toast.
        if(existInFolders != null && existInFolders.size() > 0) {
            String messageTemplate = getResources().getQuantityString(R.plurals.filterAlreadyExist, existInFolders.size());
            String join = StringLists.join(existInFolders);
            Toast.makeText(getActivity(), String.format(messageTemplate, join), Toast.LENGTH_LONG).show();
        }
    }

}
