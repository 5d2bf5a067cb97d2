/*
 * Settings screen that lists one account's mail filters and lets the user add, edit and delete
 * them. onCreateView fills the adapter from the data manager's cached filters. If none are cached,
 * it shows a loading dialog and runs a GetFiltersEvent, whose completion fills the list and hides
 * the dialog. A FiltersObserver registered at the same point re-reads the cache whenever the
 * filters table changes, and it is unregistered in onDestroyView. Each onResume starts a refresh
 * whose callback does nothing. Confirmed deletes come back through onRequestResult and reload the
 * list.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.NoOpCompletionListener;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.FilterActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.DeleteFilterDialog;
import ru.pelraro.ui.fragments.adapter.FilterSettingsAdapter;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.uikit.dialog.LoadingDialog;

public class FiltersSettingsFragment extends MailboxBaseFragment {
    private FilterSettingsAdapter adapter;

    private CommonDataManager dataManager;
    private LoadingDialog progressDialog;
    // Reloads the list whenever the filters table changes
    private ResourceObserver resourceObserver = new FiltersObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.filters_table");
    private String accountName;
    private View emptyView;
    private ListView listView;
    private Toolbar toolbar;

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter's edit button must carry its Filter as its tag, or the call to getId
            // fails. The editor is opened through an implicit action taken from a string resource.
            ru.pelraro.data.entities.Filter filter = (ru.pelraro.data.entities.Filter) v.getTag();
            Intent intent = new Intent(getString(R.string.action_edit_filter));
            intent.putExtra("filter_id", filter.getId());
            intent.putExtra("account_name", accountName);
            startActivity(intent);
        }
    };

    private View.OnClickListener filterInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row clicks read the Filter from the row's filter_info child, not from the clicked
            // view, and open FilterActivity explicitly.
            View filterInfo = v.findViewById(R.id.filter_info);
            ru.pelraro.data.entities.Filter filter = (ru.pelraro.data.entities.Filter) filterInfo.getTag();
            openFilterEditor(filter);
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ru.pelraro.data.entities.Filter filter = (ru.pelraro.data.entities.Filter) v.getTag();
            // The dialog takes ids as strings, here a single-element array, and reports back to
            // this fragment with DELETE_FILTER.
            DeleteFilterDialog dialog = DeleteFilterDialog.newInstance(accountName,
                    new String[]{String.valueOf(filter.getId())});
            dialog.setTarget(FiltersSettingsFragment.this, RequestCode.DELETE_FILTER);
            // commitAllowingStateLoss lets the dialog be added even after state was saved, at the
            // cost of losing it if that state is later restored.
            getFragmentManager().beginTransaction()
                    .add(dialog, "DeleteFilterDialog")
                    .commitAllowingStateLoss();
        }
    };

    /**
     * The account name must come through here, because onCreate and RefreshFiltersEvent both read
     * it from the arguments.
     */
    public static FiltersSettingsFragment newInstance(String accountName) {
        FiltersSettingsFragment fragment = new FiltersSettingsFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountName = getArguments().getString("account_name");
        dataManager = CommonDataManager.from(getActivity());
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.progress_load_filters));
        requestContactsSync();
    }

    /**
     * Asks for an immediate contacts sync for the current profile. The manual and expedited flags
     * make the sync framework run it ahead of queued syncs and regardless of the auto-sync
     * setting. Nothing happens when there is no profile.
     */
    private void requestContactsSync() {
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        if (profile != null) {
            Account account = new Account(profile.getLogin(), "com.my.mail");
            final Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            dataManager.requestSync(account, "com.my.mailbox.contacts", extras);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the observer lives only as long as the
        // view.
        dataManager.unregisterObserver(resourceObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filters_settings, null);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.filters);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the new-filter item is handled; returning false leaves any other item to
                // default handling.
                if (item.getItemId() == R.id.toolbar_action_new_filter) {
                    Intent intent = new Intent(getString(R.string.action_add_filter));
                    intent.putExtra("account_name", accountName);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        toolbar.inflateMenu(R.menu.filters);

        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.empty);

        adapter = new FilterSettingsAdapter(getActivity());
        // Meta folders are shown only when thread mode is on for this account, looked up through a
        // profile built from the account name.
        adapter.setShowMetaFolders(ThreadPreferenceActivity.isThreadsEnabled(getActivity(), new MailboxProfile(accountName)));
        adapter.setItemClickListener(filterInfoClickListener);
        adapter.setEditClickListener(editClickListener);
        adapter.setDeleteClickListener(deleteClickListener);
        listView.setAdapter(adapter);

        List<ru.pelraro.data.entities.Filter> filters = dataManager.getFilters(accountName);
        // An empty cache triggers a load with the progress dialog shown. The dialog is hidden by
        // GetFiltersEvent completion or by the observer, whichever runs.
        if (filters.size() == 0) {
            progressDialog.show();
            loadFilters(accountName);
        } else {
            adapter.setFilters(filters);
            updateEmptyView();
        }

        dataManager.registerObserver(resourceObserver);

        return view;
    }

    private void updateEmptyView() {
        // Attaching the empty view only after data is set keeps it from showing while the first
        // load is still running.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, including the first, even when onCreateView has just started
        // a load.
        refreshFilters();
    }

    private void refreshFilters() {
        getAccessProvider().execute(new RefreshFiltersEvent(this));
    }

    private void loadFilters(String accountName) {
        getAccessProvider().execute(new GetFiltersEvent(this, accountName));
    }

    private void hideProgress() {
        // Repeat calls are harmless because a dismissed or missing dialog is left alone; the
        // observer and the load event may both call this.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void openFilterEditor(ru.pelraro.data.entities.Filter filter) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("filter_id", filter.getId());
        intent.putExtra("account_name", accountName);
        startActivity(intent);
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // A cancelled delete does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.DELETE_FILTER) {
            onFilterDeleted();
        }
    }

    @Analytics
    private void onFilterDeleted() {
        loadFilters(accountName);
        // When the fragment is detached, the placeholder AnalyticsContext stands in and logging is
        // skipped, though the reload has already been requested.
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Action", String.valueOf("Delete"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Filters_Action", params);
        }
    }

    private static class RefreshFiltersEvent extends FragmentAccessEvent<FiltersSettingsFragment, MailContentApi.CompletedCallback> {

        private static final long serialVersionUID = 8972854634705380026L;

        protected RefreshFiltersEvent(FiltersSettingsFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Reads the account name from the owner's arguments, as set by newInstance.
            Bundle arguments = getOwnerOrThrow().getArguments();
            String accountName = arguments.getString("account_name");
            getDataManagerOrThrow().loadFilters(holder, accountName, this);
        }

        @Override
        @NonNull
        protected MailContentApi.CompletedCallback getCallHandler(@NonNull FiltersSettingsFragment owner) {
            // Completion is ignored here; the list is updated only if the observer sees the
            // filters table change.
            return new NoOpCompletionListener();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    private static class GetFiltersEvent extends ru.pelraro.logic.content.GetFiltersEvent<FiltersSettingsFragment> {

        private static final long serialVersionUID = -546199459996981090L;

        protected GetFiltersEvent(FiltersSettingsFragment owner, String accountName) {
            super(owner, accountName);
        }

        @Override
        protected void onFiltersLoadingCompleted(@NonNull FiltersSettingsFragment owner, @NonNull List<ru.pelraro.data.entities.Filter> result) {
            // Same three steps as FiltersObserver.onChanged, but using the loaded list instead of
            // a cache read.
            owner.adapter.setFilters(result);
            owner.updateEmptyView();
            owner.hideProgress();
        }
    }

    /**
     * An inner class, so it can use the fragment's adapter, data manager and account name
     * directly.
     */
    private class FiltersObserver extends ResourceObserver {

        public FiltersObserver(String... uris) {
            super(uris);
        }

        @Override
        public void onChanged() {
            adapter.setFilters(dataManager.getFilters(accountName));
            updateEmptyView();
            hideProgress();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change: re-read the cache and refresh the list.
            onChanged();
        }
    }
}
