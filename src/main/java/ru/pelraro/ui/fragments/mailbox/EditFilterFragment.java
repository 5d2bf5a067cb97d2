/*
 * Edit screen for an existing mail filter, built on the new-filter form. On a fresh create it asks
 * the access provider for the filter by id and account, and onFilterLoaded fills the sender list,
 * the mark-as-read box and the destination folder from the result. The loaded filter is kept in
 * the saved state so it is not fetched again. On save, createFilter compares the form with the
 * loaded filter and either starts an update progress dialog, whose result is passed back to the
 * activity, or simply finishes the activity when nothing changed.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.GetFilterEvent;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.UpdateFilterProgress;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailSenderItem;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class EditFilterFragment extends NewFilterFragment implements GetFilterEvent.FilterListener {

    /**
     * The filter as loaded or restored. hasChanges reads it, so it must be set before a save.
     */
    private Filter filter;

    private void addFromSenders(Filter filter) {
        // Iterates over a copy of the conditions. Only conditions marked as "from" become sender
        // items in the form.
        List<FilterCondition> conditions = new ArrayList<>(filter.getFrom());
        for (FilterCondition condition : conditions) {
            if (condition.isFrom()) {
                getFromView().addItem(new NewMailSenderItem(condition.getValue()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("filter", filter);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // With no saved bundle nothing is restored, not even the parent's state.
        if (savedInstanceState != null) {
            super.restoreState(savedInstanceState);
            restoreFolder(savedInstanceState);
        }
    }

    private void restoreFolder(Bundle savedInstanceState) {
        filter = (Filter) savedInstanceState.getSerializable("filter");
    }

    /**
     * The filter id and account name travel as arguments and are read again in onCreateView,
     * createFilter and the folder label.
     */
    public static Fragment newInstance(String filterId, String email) {
        Fragment fragment = new EditFilterFragment();
        Bundle extras = new Bundle();
        extras.putString("filter_id", filterId);
        extras.putString("account_name", email);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The filter is requested on a fresh create or when none was saved; otherwise it comes from
        // the saved state.
        if (savedInstanceState == null || filter == null) {
            String filterId = getArguments().getString("filter_id");
            String email = getArguments().getString("account_name");
            getAccessProvider().execute(new GetFilterEvent(this, filterId, email));
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Super is not called, so only the edit-filter menu is inflated.
        inflater.inflate(R.menu.filter_edit, menu);
    }

    @Override
    @Analytics
    protected void createFilter() {
        FilterParameters parameters = buildFilterParameters();
        // When nothing changed the screen just closes without starting the update dialog.
        // Analytics below is logged in both cases.
        if (hasChanges(parameters)) {
            ActionResultDialog progressDialog = UpdateFilterProgress
                        .newInstance(getArguments().getString("account_name"), parameters, getArguments().getString("filter_id"));
            // The dialog reports back under FILTER_ADDED_SUCCESS, which onRequestResult forwards
            // to the activity.
            progressDialog.setTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
            progressDialog.show(getFragmentManager(), "progress_dialog");
        } else {
            getActivity().finish();
        }
        // A detached fragment gets an AnalyticsContext, and the check below skips logging for that
        // context.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Edit"));
        params.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        params.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Filters_Action", params);
        }
    }

    private boolean hasChanges(FilterParameters parameters) {
        // A differing folder, read flag or sender list counts as a change. Applying to the inbox
        // always counts as a change, so that save is never skipped.
        return filter.getDestFolder() != parameters.getMoveFolderId()
                || filter.isRead() != parameters.isMarkAsRead()
                || isApplyToInbox()
                || !sameFromList(filter, parameters.getFroms());
    }

    private static boolean sameFromList(Filter filter, List<String> newFromList) {
        List<String> currentFrom = new ArrayList<>();
        List<FilterCondition> filterList = new ArrayList<>(filter.getFrom());
        for (FilterCondition condition : filterList) {
            if (condition.isFrom()) {
                currentFrom.add(condition.getValue());
            }
        }

        // The comparison is order-sensitive: the same senders in a different order count as a
        // change.
        return currentFrom.equals(newFromList);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a successful result from the update dialog that carries data becomes the activity's
        // own result.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.FILTER_ADDED_SUCCESS && data != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    @Override
    public void onFilterLoaded(Filter filter) {
        this.filter = filter;
        addFromSenders(filter);
        getMarkAsReadBox().setChecked(filter.isRead());
        getFolderView().setText(getDestFolderLabel(filter));
        setFolderId(filter.getDestFolder());
        // The menu is refreshed only after every field has been filled from the loaded filter.
        refreshOptionsMenu();
    }

    private String getDestFolderLabel(@NonNull Filter filter) {
        boolean threadMode = ThreadPreferenceActivity.isThreadsEnabled(getActivity(), new MailboxProfile(clearFromFieldIfEmpty()));
        // A meta-folder destination is shown with the name of folder 0 when threads are off for
        // this account. Otherwise the filter's own destination folder name is used.
        return (MailBoxFolder.isMetaFolder(filter.getDestFolder()) && !threadMode ?
                MailBoxFolder.getName(getActivity(), 0L) : filter.getDestFolderName(getActivity()));
    }

    private String clearFromFieldIfEmpty() {
        return getArguments().getString("account_name");
    }

    @Override
    protected int getTitleResId() {
        return R.string.edit_filter;
    }
}
