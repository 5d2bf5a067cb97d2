/*
 * Shows the address book as a RecyclerView of contacts, loads them through an access event, and
 * keeps the latest result in a static cache shared by all instances. On activity creation a cached
 * list is shown at once, otherwise a loading dialog appears; a load is then requested in either
 * case. The load runs only when the main profile passes FeatureRule.HTTP_PROTECTED. While
 * attached, a resource observer reloads contacts on any contact content change or invalidation,
 * and resuming or a permission result notifies the contacts authority once read-contacts
 * permission need not be requested. On destroy the cache is cut to its first 100 entries.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.Iterator;
import java.util.List;

import ru.pelraro.analytics.BucketFormatter;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.ContactCallback;
import ru.pelraro.ui.fragments.PlateCounterFactory;
import ru.pelraro.ui.fragments.PlateShowCounter;
import ru.pelraro.ui.fragments.adapter.ContactsAdapter;
import ru.pelraro.ui.fragments.adapter.ContactsSuggestAdapter;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionRequester;
import ru.pelraro.uikit.dialog.LoadingDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.DefaultAppReporter;
import ru.pelraro.utils.ActivityLocator;

@LogConfig(logLevel = Level.V, logTag = "AddressBookFragment")
public class AddressBookFragment extends MailboxBaseFragment {
    private static final Log LOG = Log.getLog(AddressBookFragment.class);
    /**
     * Static, so it outlives each fragment; null until the first successful load, replaced whole
     * by each onContactsLoaded result, and trimmed on destroy.
     */
    private static List<Contact> contactsCache = null;
    /**
     * Found on the activity in onAttach and passed to the ContactsAdapter built in createAdapter.
     */
    protected ContactCallback contactsHost;
    private RecyclerView recyclerView;
    private ContactsSuggestAdapter adapter;
    /**
     * Created in onCreate, before onCreateView hands it to the suggest adapter.
     */
    private PlateShowCounter contactsLoader;
    private LoadingDialog progressDialog;
    /**
     * Matches both the directory and the item MIME type of contacts, and both change and
     * invalidation lead to loadContacts.
     */
    private final ResourceObserver contactsObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.contacts.contact",
            "vnd.android.cursor.item/vnd.com.my.mailbox.contacts.contact") {

        @Override
        public void onChanged() {
            super.onChanged();
            reloadContacts();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            reloadContacts();
        }
    };

    private static void setCache(List<Contact> cache) {
        AddressBookFragment.contactsCache = cache;
    }

    /**
     * Drops cached contacts whose account equals the given one; contacts with a null account stay,
     * and a null cache is left alone. The list is changed in place through its iterator, so it
     * must support removal.
     */
    public static void removeContactsOfAccount(final String accountToRemove) {
        if (contactsCache != null) {
            Iterator<Contact> iterator = contactsCache.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                if (contact.getAccount() != null && contact.getAccount().equals(accountToRemove)) {
                    iterator.remove();
                }
            }
        }
    }

    // Keeps only the first 100 cached contacts
    private static void trimCache() {
        // Null or empty caches are untouched. With 250 contacts, subList(0, min(250, 100)) keeps
        // entries 0 to 99; with 40, all 40 stay.
        if (contactsCache != null && contactsCache.size() > 0) {
            contactsCache = contactsCache.subList(0, Math.min(contactsCache.size(), 100));
            LOG.v("cropAddressBookCache()");
        }
    }

    /**
     * Returns the shared list itself, which may be null before any load.
     */
    public static List<Contact> getCache() {
        return contactsCache;
    }

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so observer-driven reloads happen only
        // while the fragment is attached.
        contactsHost = ActivityLocator.locate(activity, ContactCallback.class);
        getDataManager().registerObserverSafely(contactsObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactsLoader = PlateCounterFactory.createAddressbookCounter(getActivity());
    }

    @Override
    public void onDetach() {
        getDataManager().unregisterObserverSafely(contactsObserver);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final List<Contact> cache = getCache();
        // The cached path skips the loading dialog; loadContacts runs in both cases so a cached
        // list is still refreshed.
        if (cache != null) {
            updateAdapter(cache);
        } else {
            showProgressDialog();
        }

        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Trimming after every destroy keeps the list held between instances to at most 100
        // entries.
        trimCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_book, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The suggest adapter wraps the ContactsAdapter from createAdapter, which subclasses may
        // override, and gets a permission requester bound to this fragment.
        adapter = new ContactsSuggestAdapter(getActivity(), createAdapter(), new FragmentPermissionRequester(this), contactsLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Decorations stack: divider and empty state, sticky headers, then edge spacing from
        // list_boundary_padding.
        recyclerView.addItemDecoration(new ContactsDecoration(getActivity(), adapter));
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.list_boundary_padding);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(paddingLeft));
        setupToolbar(view);
        return view;
    }

    @NonNull
    protected ContactsAdapter createAdapter() {
        return new ContactsAdapter(getActivity(), contactsHost);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContactsIfPermitted();
    }

    private void setupToolbar(View view) {
        setHasOptionsMenu(true);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contacts);
        Drawable upIcon = toolbar.getNavigationIcon();

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(upIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the whole activity rather than popping a back stack.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void loadContacts() {
        // Without the HTTP_PROTECTED rule no event is executed.
        if (getDataManager().getMainProfile().check(FeatureRule.HTTP_PROTECTED)) {
            getAccessProvider().execute(createGetContactsEvent());
        }
    }

    @NonNull
    protected GetContactsEvent createGetContactsEvent() {
        return new GetContactsEvent(this);
    }

    /**
     * Dismisses the dialog, shows the list, then stores the result as the cache. An empty result
     * shows an info message, only while the fragment is added, since that needs its context.
     */
    public void onContactsLoaded(@NonNull List<Contact> result) {
        dismissProgressDialog();
        updateAdapter(result);
        setCache(result);
        if (result.isEmpty() && isAdded()) {
            DefaultAppReporter.from(getContext())
                    .createBuilder()
                    .setMessage(R.string.contacts_empty_addressbook)
                    .markAsInfo()
                    .show();
        }
    }

    public CommonDataManager getDataManager() {
        // Looked up from the context on every call instead of being stored.
        return CommonDataManager.getInstance(getContext());
    }

    private void showProgressDialog() {
        // A new dialog is built on each call; the field keeps the latest one for
        // dismissProgressDialog.
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.mailbox_progress_load_addressbook));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateAdapter(List<Contact> contacts) {
        // A null list is ignored and the adapter keeps what it showed.
        if (contacts != null) {
            adapter.updateContacts(contacts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        refreshContactsIfPermitted();
    }

    private void refreshContactsIfPermitted() {
        // Runs only when READ_CONTACTS.shouldBeRequested returns false: the permission header is
        // refreshed and the contacts authority is notified.
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            adapter.refreshPermissionHeader();
            getDataManager().notifyAuthorityChanged("com.my.mailbox.contacts");
        }
    }

    private void reloadContacts() {
        loadContacts();
    }

    /**
     * Loads contacts through the data manager and hands the list to the fragment; on error it only
     * dismisses the dialog, leaving the list and cache as they were.
     */
    protected static class GetContactsEvent extends FragmentAccessEvent<AddressBookFragment, MailContentApi.ContactsCallback> {
        private static final long serialVersionUID = 3385749601099385444L;

        GetContactsEvent(AddressBookFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBack) throws AccessibilityException {
            getDataManagerOrThrow()
                    .loadContacts(accessCallBack, this);
        }

        @Override
        @NonNull
        protected MailContentApi.ContactsCallback getCallHandler(@NonNull final AddressBookFragment fragment) {
            return new MailContentApi.ContactsCallback() {
                @Override
                public void onSuccess(@NonNull List<Contact> result) {
                    fragment.onContactsLoaded(result);
                }

                @Override
                public void onError() {
                    fragment.dismissProgressDialog();
                }
            };
        }
    }

    public static class ContactAnalytics extends BucketFormatter {

        public ContactAnalytics(String base) {
            super(base);
        }

        /**
         * Passes the int interval to BucketFormatter.format as a Long, formatted against the base
         * given at construction.
         */
        public String trackId(int interval) {
            return super.format(Long.valueOf(interval));
        }
    }

    /**
     * Draws a divider under the first row when the adapter shows only the permission row, and
     * paints an empty-state view when no contacts are shown.
     */
    private static class ContactsDecoration extends RecyclerView.ItemDecoration {
        private ContactsSuggestAdapter adapter;
        private View emptyView;
        private Drawable divider;

        public ContactsDecoration(Context context, ContactsSuggestAdapter adapter) {
            this.adapter = adapter;
            this.divider = context.getResources().getDrawable(R.drawable.contacts_permission_horizontal_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Horizontal bounds follow the parent's padding so the divider spans the content
            // width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            // In permission-only mode the divider sits just below the first child, starting at its
            // bottom plus bottom margin, as tall as the drawable's intrinsic height.
            if (adapter.isPermissionOnly()) {
                View child = parent.getChildAt(0);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            // Empty state covers zero items or a single item that is the permission row. With a
            // 1000 px parent and a 200 px empty view, (1000 - 200) / 2 = 400, so the view spans
            // 400 to 600. The flag is stored on the parent either way.
            if ((adapter.getItemCount() == 1 && adapter.isPermissionOnly()) || adapter.getItemCount() == 0) {
                View emptyView = getEmptyView(parent);
                int childBottom = (parent.getHeight() - emptyView.getHeight()) / 2;
                drawEmptyViewCentered(c, emptyView, childBottom);
                setEmptyViewState(parent, true);
            } else {
                setEmptyViewState(parent, false);
            }
        }

        private View getEmptyView(RecyclerView parent) {
            // Inflated once and reused; it is re-measured on every draw with the parent's exact
            // width and unspecified height, then laid out at the origin so the canvas translation
            // alone positions it.
            if (emptyView == null) {
                emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_contacts_view, parent, false);
            }

            emptyView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED));
            emptyView.layout(0, 0, emptyView.getMeasuredWidth(), emptyView.getMeasuredHeight());
            return emptyView;
        }

        private void drawEmptyViewCentered(Canvas c, View emptyView, int childBottom) {
            // save and restore keep the translation from affecting later drawing on this canvas.
            c.save();
            c.translate(0, childBottom);
            emptyView.draw(c);
            c.restore();
        }

        private void setEmptyViewState(RecyclerView parent, boolean isShowing) {
            // Stores a Boolean under address_book_recycler_tag_key telling whether the empty view
            // is being drawn.
            parent.setTag(R.id.address_book_recycler_tag_key, isShowing);
        }
    }
}
