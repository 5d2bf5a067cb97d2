/*
 * Shows an account's mail folders in a list and lets the user add, rename and delete them through
 * dialogs. The account name goes from newInstance through the fragment arguments into onCreate.
 * onCreateView builds the adapter before calling loadFolders, so the asynchronous GetFoldersEvent
 * can hand its list to onFoldersReceived. Each dialog reports back to this fragment with a request
 * code: onRequestResult logs the action and reloads on RESULT_OK, and for result code 101 it also
 * saves the returned folder through UpdateFolderEvent. Both events run through the access
 * provider.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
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
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.DeleteFolderDialog;
import ru.pelraro.ui.RenameFolderDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CreateFolderDialog;
import ru.pelraro.ui.fragments.adapter.MailBoxFolderAdapter;

public class FoldersSettingsFragment extends MailboxBaseFragment implements FoldersCallback {

    /**
     * Created in onCreateView. onFoldersReceived, the toolbar handler and the edit handler all
     * dereference it, so folder loading must not start before the view exists.
     */
    private MailBoxFolderAdapter adapter;
    protected Toolbar toolbar;
    /**
     * Read from the arguments in onCreate and used both to load folders and to create new ones.
     */
    private String accountName;

    /**
     * Attached to each row's edit control by the adapter; the clicked view's tag must be the row's
     * MailBoxFolder or the cast throws.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The rename dialog gets a fresh copy, so edits made through it do not touch the
            // object the list row still holds; the adapter's current list is passed along.
            MailBoxFolder folder = copyFolder((MailBoxFolder) v.getTag());
            showRenameFolderDialog(folder, adapter.getFolders());
        }
    };

    /**
     * Copies twelve properties one by one into a new object; any MailBoxFolder property not set
     * here keeps its default value in the copy.
     */
    private static MailBoxFolder copyFolder(MailBoxFolder tag) {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setAccountName(tag.getAccountName());
        folder.setName(tag.getName());
        folder.setIndex(tag.getIndex());
        folder.setId(tag.getId());
        folder.setAccessType(tag.getAccessType());
        folder.setCollectorId(tag.getCollectorId());
        folder.setGeneratedId(tag.getGeneratedId());
        folder.setMessagesCount(tag.getMessagesCount());
        folder.setParentId(tag.getParentId());
        folder.setSubFolder(tag.isSubFolder());
        folder.setUnreadCount(tag.getUnreadMessagesCount());
        folder.setIsSystem(tag.isSystem());
        return folder;
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the edit path, the row's own folder object goes to the dialog without
            // copying.
            MailBoxFolder tag = (MailBoxFolder) v.getTag();
            showDeleteFolderDialog(tag);
        }
    };


    private void showDeleteFolderDialog(MailBoxFolder folder) {
        DeleteFolderDialog dialog = DeleteFolderDialog.newInstance(folder);
        // The DELETE_FOLDER target routes the dialog's outcome to onRequestResult, where RESULT_OK
        // leads to trackDelete.
        dialog.setTarget(this, RequestCode.DELETE_FOLDER);
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, at the price of the transaction being lost if that state is restored.
        getFragmentManager().beginTransaction().add(dialog, "FolderNameDialog").commitAllowingStateLoss();
    }

    /**
     * Arguments survive fragment recreation, so the account name is carried in them instead of a
     * constructor.
     */
    public static FoldersSettingsFragment newInstance(String accountName) {
        FoldersSettingsFragment fragment = new FoldersSettingsFragment();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountName = getArguments().getString("account_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout parameters are not resolved against a
        // container.
        View root = inflater.inflate(R.layout.folders_settings, null);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.folders);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the add-folder item is consumed; returning false leaves any other item
                // unhandled here.
                if (item.getItemId() == R.id.toolbar_action_add_folder) {
                    showCreateFolderDialog(adapter.getFolders());
                    return true;
                }
                return false;
            }
        });
        toolbar.inflateMenu(R.menu.folders);
        ListView view = (ListView) root.findViewById(R.id.listView);
        // Both row listeners go into the adapter, which must exist before loadFolders below so a
        // result has somewhere to land.
        adapter = new MailBoxFolderAdapter(getActivity(), editClickListener, deleteClickListener);

        view.setAdapter(adapter);
        loadFolders();
        return root;
    }

    private void showCreateFolderDialog(List<MailBoxFolder> folders) {
        // The dialog gets the account name plus the adapter's current folder list.
        CreateFolderDialog dialog = CreateFolderDialog.newInstance(accountName, folders);
        dialog.setTarget(this, RequestCode.CREATE_FOLDER);
        getFragmentManager().beginTransaction().add(dialog, "create_folder_dialog_name").commitAllowingStateLoss();
    }

    private void showRenameFolderDialog(MailBoxFolder folder, List<MailBoxFolder> folders) {
        RenameFolderDialog dialog = RenameFolderDialog.newInstance(folder, folders);
        dialog.setTarget(this, RequestCode.RENAME_FOLDER);
        getFragmentManager().beginTransaction().add(dialog, "FolderNameDialog").commitAllowingStateLoss();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // On RESULT_OK each of the three request codes maps to one tracker, and each tracker also
        // reloads the list; other codes do nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RENAME_FOLDER: {
                    trackRename();
                    break;
                }
                case CREATE_FOLDER: {
                    trackAdd();
                    break;
                }
                case DELETE_FOLDER: {
                    trackDelete();
                    break;
                }
            }
        }
        // 101 is checked independently of RESULT_OK: with a non-null intent, the folder serialized
        // under extra_folder is saved and the list is requested again.
        if (resultCode == 101) {
            if (data != null) {
                MailBoxFolder folder = (MailBoxFolder) data.getSerializableExtra("extra_folder");
                updateFolder(folder);
                loadFolders();
            }
        }
    }

    private void updateFolder(final MailBoxFolder folder) {
        getAccessProvider().execute(new UpdateFolderEvent(this, folder));
    }

    /**
     * All three trackers have this shape and differ only in the Action value: reload the folders,
     * then log Settings_Folders_Action. When the fragment is not added, an AnalyticsContext is
     * used instead of the activity, and the instanceof check then skips the logger call.
     */
    @Analytics
    private void trackRename() {
        loadFolders();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("Rename"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Folders_Action", parameters);
        }
    }

    @Analytics
    private void trackAdd() {
        loadFolders();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("Add"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Folders_Action", parameters);
        }
    }

    @Analytics
    private void trackDelete() {
        loadFolders();
        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("Action", String.valueOf("Delete"));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Folders_Action", parameters);
        }
    }



    /**
     * The result arrives later in onFoldersReceived; accountName must already be set from
     * onCreate.
     */
    private void loadFolders() {
        getAccessProvider().execute(new GetFoldersEvent(this, accountName));
    }

    @Override
    public void onFoldersReceived(List<MailBoxFolder> mailBoxFolders) {
        // Replaces the adapter's whole list, then notifies so the ListView redraws.
        adapter.setFolders(mailBoxFolders);
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves one folder through the data manager; with an EmptyHolder call handler nothing comes
     * back to the fragment, so callers reload the list themselves.
     */
    private static class UpdateFolderEvent extends FragmentAccessEvent<FoldersSettingsFragment, EmptyHolder> {
        private static final long serialVersionUID = -1392874882129691025L;
        private final MailBoxFolder mFolder;

        protected UpdateFolderEvent(FoldersSettingsFragment owner, MailBoxFolder folder) {
            super(owner);
            mFolder = folder;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // If this throws AccessibilityException, onEventComplete below is not reached.
            getDataManagerOrThrow().updateFolder(mFolder);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull FoldersSettingsFragment owner) {
            return new EmptyHolder();
        }
    }

    /**
     * Reuses the shared folder-loading event for this fragment and only adds cleanup when it
     * completes.
     */
    private static final class GetFoldersEvent extends ru.pelraro.logic.content.GetFoldersEvent<FoldersSettingsFragment> {

        private static final long serialVersionUID = -4173138958811933024L;

        protected GetFoldersEvent(FoldersSettingsFragment owner, String accountName) {
            super(owner, accountName);
        }

        @Override
        public void onEventComplete() {
            // Unregisters this event, as a Detachable, from the owning fragment's access provider.
            getOwnerOrThrow().getAccessProvider().removeDetachable((Detachable) this);
        }

    }
}
