/*
 * Runs the screen where the user creates a mail filter from one or more sender addresses, a
 * destination folder and two options, mark as read and apply to inbox. Senders come from the
 * arguments, from typing with contact suggestions, or from the address book. The folder comes from
 * a folder dialog, and both results return through onRequestResult keyed by RequestCode. Every
 * change to the senders or the folder calls refreshOptionsMenu, which re-enables the save item
 * through isSaveEnabled. A tap on save runs the stricter canSaveFilter before createFilter shows a
 * progress dialog. A success result from that dialog finishes the activity, and folderId and the
 * sender list survive recreation through the saved-state bundle.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.addressbook.EmailTarget;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ActionResultDialog;
import ru.pelraro.ui.dialogs.BaseListDialog;
import ru.pelraro.ui.dialogs.CreateFilterProgress;
import ru.pelraro.ui.fragments.PlateCounterFactory;
import ru.pelraro.ui.fragments.PlateShowCounter;
import ru.pelraro.ui.fragments.adapter.AddressbookSuggestAdapter;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionRequester;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailSenderItem;
import ru.pelraro.view.letterview.EditableLetterView;

public class NewFilterFragment extends MailboxBaseFragment {
    private CompoundLetterView fromView;
    private PlateShowCounter folderHelper;

    private CheckBox markAsReadBox;
    private CheckBox applyToInboxBox;
    private TextView folderView;

    /**
     * -1 means no folder has been chosen, and canSaveFilter refuses to save while it stays -1; it
     * is set by the folder dialog result or by the saved state.
     */
    private long folderId = -1;

    /**
     * Filled by addFromEmails with the valid preset senders and replaced by validateFromEmails
     * just before createFilter, so buildFilterParameters always sees the addresses that passed the
     * last validation.
     */
    private List<String> emails;

    /**
     * The picked contact comes back in onRequestResult under ADD_ADDRESS and is added as one more
     * sender item.
     */
    private final CompoundLetterView.OnAddressBookClickListener addressBookListener = new CompoundLetterView.OnAddressBookClickListener() {

        @Override
        public void onAddressBookClick() {
            Intent intent = new Intent(getActivity(), AddressBookActivity.class);
            startActivityForResult(intent, RequestCode.ADD_ADDRESS.id());
        }
    };

    private final View.OnClickListener moveToFolderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog lists folders of the account passed in the arguments, and its choice
            // returns under MOVE_TO_FOLDER; commitAllowingStateLoss lets the transaction go
            // through even after the state has been saved instead of throwing.
            final BaseListDialog folderDialog = FoldersDialog.newInstance(getArguments().getString("account_name"),
                    R.string.action_move_to_folder, 0L);
            folderDialog.setTarget(NewFilterFragment.this, RequestCode.MOVE_TO_FOLDER);
            getFragmentManager().beginTransaction()
                    .add(folderDialog, "FOLDER_SELECTION_DIALOG")
                    .commitAllowingStateLoss();
        }
    };

    /**
     * The whole row container toggles the checkbox, so a tap anywhere on the row flips it.
     */
    private final View.OnClickListener markAsReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            markAsReadBox.setChecked(!markAsReadBox.isChecked());
        }
    };

    private final View.OnClickListener applyToInboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyToInboxBox.setChecked(!applyToInboxBox.isChecked());
        }
    };

    private final EditableLetterView.OnClearListener letterClearListener = new EditableLetterView.OnClearListener() {
        @Override
        public void onClear() {
            clearFromFieldIfEmpty();
        }
    };

    /**
     * Only the afterTextChanged hook is used, and it re-evaluates whether the save item is enabled
     * while the user types.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshOptionsMenu();
        }
    };

    /**
     * A sender item added or removed changes what isSaveEnabled sees, so the menu is refreshed and
     * a now empty field is reset.
     */
    private EditableLetterView.OnLettersChangedListener letterChangeListener = new EditableLetterView.OnLettersChangedListener() {
        @Override
        public void onLettersChanged() {
            refreshOptionsMenu();
            clearFromFieldIfEmpty();
        }
    };

    protected void saveFilterIfValid() {
        if (canSaveFilter()) {
            createFilter();
        }
    }

    /**
     * Acts only when no sender items remain and nothing is typed.
     */
    private void clearFromFieldIfEmpty() {
        if (fromView.getItemsCount() == 0 && TextUtils.isEmpty(fromView.getInputText())) {
            // reset the text without notifying the view's own watcher
            fromView.getInputView().removeTextChangedListener(fromView.getTextWatcher());
            fromView.getInputView().setText("");
            fromView.getInputView().addTextChangedListener(fromView.getTextWatcher());
        }
    }

    /**
     * The emails array may be null or empty; in both cases the screen starts with no preset
     * senders.
     */
    public static Fragment newInstance(String account, String[] emails) {
        Fragment instance = new NewFilterFragment();
        Bundle args = new Bundle();
        args.putString("account_name", account);
        args.putStringArray("from_emails", emails);
        instance.setArguments(args);
        return instance;
    }

    /**
     * The folder and input checks come first because validateFromEmails has side effects, a toast
     * and an overwrite of emails. For example, with folderId still -1 it returns false with no
     * toast and emails unchanged.
     */
    private boolean canSaveFilter() {
        if (fromView.hasInvalidInput()) {
            return false;
        }
        if (folderId == -1) {
            return false;
        }
        if (!validateFromEmails()) {
            return false;
        }
        return true;
    }

    /**
     * Stops at the first address the validator rejects, shows a toast naming it and leaves emails
     * as it was. An empty sender list passes and makes emails an empty list.
     */
    private boolean validateFromEmails() {
        final List<String> froms;
        froms = fromView.getEmails();
        for (String from : froms) {
            if (!Authenticator.EmailValidator.isValid(from)) {
                Toast.makeText(getActivity(), getString(R.string.invalid_email, from), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        emails = new ArrayList<>();
        emails.addAll(froms);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_filter, container, false);

        // The host must be a BaseMailActivity; the toolbar from this layout becomes its action
        // bar, with the title from getTitleResId, which subclasses can override.
        final BaseMailActivity activity = (BaseMailActivity) getActivity();
        activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setTitle(getTitleResId());

        fromView = (CompoundLetterView) view.findViewById(R.id.from);
        // The cast picks the ListAdapter overload; suggestions stay off until onResume installs
        // the contacts adapter.
        fromView.setAdapter((ListAdapter) null);
        fromView.setAddressBookClickListener(addressBookListener);
        fromView.setOnLettersChangedListener(letterChangeListener);
        fromView.setOnClearListener(letterClearListener);

        fromView.setPermissionRequester(new FragmentPermissionRequester(this));

        view.findViewById(R.id.moveTo).setOnClickListener(moveToFolderListener);
        folderView = (TextView) view.findViewById(R.id.folder);

        markAsReadBox = (CheckBox) view.findViewById(R.id.mark_as_read);
        applyToInboxBox = (CheckBox) view.findViewById(R.id.apply_to_inbox);

        view.findViewById(R.id.mark_as_read_container).setOnClickListener(markAsReadClickListener);
        view.findViewById(R.id.apply_to_messages_container).setOnClickListener(applyToInboxClickListener);


        String[] fromEmails = getArguments().getStringArray("from_emails");

        // Preset senders from the arguments are added only on first creation; a recreated screen
        // takes its senders from the saved state in restoreState.
        if (savedInstanceState == null && fromEmails != null && fromEmails.length > 0) {
            addFromEmails(fromEmails);
        }

        // Runs after the presets so that a recreated screen refills the folder and senders from
        // the bundle.
        restoreState(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new counter is built on each resume and handed to the suggestion adapter created just
        // below.
        folderHelper = PlateCounterFactory.createAutocompleteCounter(getActivity());
        updateContactsAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once the view exists, the save item's enabled state is computed for the preset senders.
        refreshOptionsMenu();
    }

    /**
     * Preset addresses that fail the validator are dropped with no message; each valid one goes
     * both into emails and into the view.
     */
    private void addFromEmails(String[] emails) {
        this.emails = new ArrayList<>();
        for (String from : emails) {
            if (Authenticator.EmailValidator.isValid(from)) {
                this.emails.add(from);

                fromView.addItem(new NewMailSenderItem(from));
            }
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFolder(savedInstanceState);
            restoreFromEmails(savedInstanceState);
        }
    }

    private void restoreFolder(@NonNull Bundle savedInstanceState) {
        // A bundle without the key yields 0 here, not -1. The name looked up for the id wins, and
        // the saved label is used only when that lookup returns null.
        folderId = savedInstanceState.getLong("folder_id");
        String folderTitle = MailBoxFolder.getName(getActivity(), folderId);
        folderView.setText(folderTitle != null ? folderTitle : savedInstanceState.getString("folder_name"));
    }

    private void restoreFromEmails(@NonNull Bundle savedInstanceState) {
        // The list written by onSaveInstanceState; each address is re-added without being
        // validated again.
        List<String> froms = savedInstanceState.getStringArrayList("from_emails");
        for (String from : froms) {
            fromView.addItem(new NewMailSenderItem(from));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreFolder and restoreFromEmails.
        outState.putLong("folder_id", folderId);
        outState.putString("folder_name", folderView.getText().toString());
        outState.putStringArrayList("from_emails", fromView.getEmails());
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. The folder and address cases need data, but a filter
        // success finishes the activity even with no data. A folder result without an id sets
        // folderId to -1, which keeps saving blocked.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == RequestCode.MOVE_TO_FOLDER) {
                    folderId = data.getLongExtra("folder_id", -1);
                    folderView.setText(data.getStringExtra("folder_name"));
                    refreshOptionsMenu();
                } else if (requestCode == RequestCode.ADD_ADDRESS) {
                    String email = data.getStringExtra("contact_email");
                    if (!TextUtils.isEmpty(email)) {
                        fromView.addItem(new NewMailSenderItem(email));
                    }
                }
            }

            if (requestCode == RequestCode.FILTER_ADDED_SUCCESS) {
                getActivity().finish();
            }
        }

    }

    /**
     * Builds the suggestion adapter seeded with whatever is already typed, hooks the
     * menu-refreshing watcher to the input, and asks for a contacts sync. It is called from
     * onResume and again after a permission result.
     */
    private void updateContactsAdapter() {
        String startPattern = fromView.getInputView() != null ? fromView.getInputView().getText().toString() : "";
        EmailTarget adapter = AddressbookSuggestAdapter.create(getActivity(), folderHelper, startPattern);
        fromView.setAdapter(adapter);

        fromView.getInputView().addTextChangedListener(emailTextWatcher);

        CommonDataManager dm = CommonDataManager.from(getContext());
        dm.requestSync("com.my.mailbox.contacts");
    }

    protected void refreshOptionsMenu() {
        // Invalidating makes the system call onPrepareOptionsMenu again, which recomputes the save
        // item.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter_new, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Uses the cheap isSaveEnabled check; full validation with messages runs only when the
        // item is tapped.
        menu.findItem(R.id.toolbar_action_save_filter).setEnabled(isSaveEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets first chance at the item; only unhandled items reach the switch.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.toolbar_action_save_filter:
                saveFilterIfValid();
                return true;
        }
        return false;
    }

    @StringRes
    protected int getTitleResId() {
        return R.string.add_filter;
    }

    /**
     * Needs a non-empty folder label and at least one sender item. Typed text that is not yet an
     * item does not count.
     */
    protected boolean isSaveEnabled() {
        if (TextUtils.isEmpty(folderView.getText())) {
            return false;
        }
        if (fromView.getEmails().size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog, which performs the creation and reports FILTER_ADDED_SUCCESS back
     * here. It then logs the action with the two options as "true"/"false" strings. When the
     * fragment is not added, the context is an AnalyticsContext and nothing is logged.
     */
    @Analytics
    protected void createFilter() {
        String account = getArguments().getString("account_name");
        ActionResultDialog dialog = CreateFilterProgress.create(buildFilterParameters(), account);
        dialog.setTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        dialog.show(getFragmentManager(), "progress_dialog");

        ContextWrapper context = isAdded() ? getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Add"));
        params.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        params.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Settings_Filters_Action", params);
        }
    }

    protected FilterParameters buildFilterParameters() {
        FilterParameters.Builder builder = new FilterParameters.Builder();
        // Reads emails, so canSaveFilter must have run first for it to hold the current senders.
        builder.setFroms(emails)
                .setMoveFolderId(folderId)
                .setMarkAsRead(markAsReadBox.isChecked());
        // With the box unchecked, no apply-to folders are set at all.
        if (applyToInboxBox.isChecked()) {
            // folder id 0 is the inbox
            builder.setApplyToFolders(new Long[]{0L});
        }
        return builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the permission dialog, the suggestion adapter is rebuilt once contacts no longer
        // need to be requested, so contact suggestions can appear.
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            updateContactsAdapter();
        }
    }

    /**
     * These accessors let subclasses reuse the views and set the folder without touching the
     * private fields.
     */
    protected CompoundLetterView getFromView() {
        return fromView;
    }

    protected CheckBox getMarkAsReadBox() {
        return markAsReadBox;
    }

    protected TextView getFolderView() {
        return folderView;
    }

    protected void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Keep
    protected boolean isApplyToInbox() {
        return applyToInboxBox.isChecked();
    }

    @Keep
    protected boolean isMarkAsRead() {
        return markAsReadBox.isChecked();
    }
}
