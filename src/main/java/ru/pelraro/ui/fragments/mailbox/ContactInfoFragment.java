/*
 * Shows one mail contact's details: the avatar, display name and address from the ContactInfo in
 * the arguments, plus rows for composing, searching the sender's mail, saving to device contacts,
 * adding a filter and toggling notification mute. Phone numbers arrive asynchronously.
 * onCreateView starts loader 0, onCreateLoader builds a contact-phones URI from the main profile
 * login and the email, and handleLoadFinished turns the cursor into PhoneEntry rows, binds them
 * and destroys the loader. Around that load the phoneContainer tag changes from a started string
 * to a finished string. Every click handler logs its analytics event only while the fragment is
 * attached.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.NoOpHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.SearchAnalyticBase;
import ru.pelraro.logic.cmd.CheckFilterCommand;
import ru.pelraro.logic.plates.MuteNotificationPlate;
import ru.pelraro.mailbox.cmd.CommandCompleteListener;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.ui.BackgroundImageLoader;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.utils.AddressUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.collections.StringLists;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

/**
 * Lint's ValidFragment check is suppressed here. newInstance puts the ContactInfo in the arguments
 * bundle, which the framework keeps across recreation and onCreate reads back.
 */
@SuppressLint("ValidFragment")
public class ContactInfoFragment extends DeferredOptionsMenuFragment implements LoaderManager.LoaderCallbacks{

    /**
     * The listeners are held in fields so one instance can be shared by several views. Each one
     * only forwards to a handler method below.
     */
    private View.OnClickListener writeLetterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onWriteLetterClick();
        }
    };

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSearchClick();
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSaveContactClick();
        }
    };

    private View.OnClickListener filterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFilter();
        }
    };

    /**
     * The notification row and its checkbox both use this listener, so a tap on either flips the
     * mute state.
     */
    private View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMute();
        }
    };

    /**
     * Assigned only when sender filters are enabled in the configuration. toggleMute reads it to
     * reflect the new state.
     */
    private CheckBox notificationCheckBox;
    /**
     * Read from the arguments in onCreate. Its isMuted flag is changed in place by toggleMute, so
     * it holds the screen's current mute state.
     */
    private ContactInfo contactInfo;
    private ViewGroup phoneContainer;
    private View phoneDivider;
    private LayoutInflater inflater;
    /**
     * Null until the first load finishes. After that it is cleared and refilled rather than
     * replaced, and bindPhoneViews and addPhoneExtras both handle the null case.
     */
    private List<PhoneEntry> phoneEntries;
    private CommonDataManager dataManager;
    private ContactVisibility visibilityHelper;

    /**
     * The "contactInfo" key must match the key onCreate reads. Creating the fragment any other way
     * leaves getArguments() null, and onCreate would fail on it.
     */
    public static ContactInfoFragment newInstance(ContactInfo contactInfo) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contactInfo", contactInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    //<editor-fold desc="Lifecycle">
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Cached so addPhoneView can inflate phone rows after onCreateView's own inflater has gone
        // out of scope.
        inflater = LayoutInflater.from(getActivity());
        dataManager = CommonDataManager.getInstance(getActivity());
        contactInfo = (ContactInfo)getArguments().getSerializable("contactInfo");
        visibilityHelper = new ContactVisibility();
        // Applies a fade-in to the host activity's entry. onPause applies the matching fade-out.
        getActivity().overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button, whose icon setupToolbar installs, finishes the host activity instead of
        // navigating up.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().overridePendingTransition(0, R.anim.fade_out);
    }


    @Analytics
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_info, container, false);

        setupToolbar(view);

        BackgroundImageLoader.create(getContext(), ((ImageView) view.findViewById(R.id.picture_background)), R.color.main_background_color).load();

        // The avatar is looked up by the contact's email, and the name is passed along to the
        // display call.
        Locator.from(getContext()).locate(ImageLoaderRepository.class)
                .getAccountLoader(contactInfo.email).display((ImageView) view.findViewById(R.id.account_avatar),
                contactInfo.name, getActivity());

        ((TextView) view.findViewById(R.id.account_name)).setText(getDisplayName());

        ((TextView) view.findViewById(R.id.contact_email)).setText(contactInfo.email);

        // Tap and long-press on the email row share one CopyToClipboardListener, built with the
        // email label and the address.
        final View emailContainer = view.findViewById(R.id.email_container);
        final CopyToClipboardListener listener = new CopyToClipboardListener(R.string.email, contactInfo.email);
        emailContainer.setOnClickListener(listener);
        emailContainer.setOnLongClickListener(listener);

        // The notification row is made visible only when sender filters are enabled. The checkbox
        // means "notifications on", so it shows the inverse of isMuted.
        if (ConfigurationProvider.getProvider(getContext()).getConfiguration().isSenderFiltersEnabled()) {
            final View notificationsView = view.findViewById(R.id.notification_container);
            notificationsView.setVisibility(View.VISIBLE);
            notificationsView.setOnClickListener(muteListener);

            notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_checkbox);
            notificationCheckBox.setChecked(!contactInfo.isMuted);
            notificationCheckBox.setOnClickListener(muteListener);

            // When the promo plate is available, the promo view replaces the action-buttons
            // divider and the row gets the promo background. Then clearMutePlate is called and a
            // view event is logged. Otherwise the plain notification divider is shown.
            MuteNotificationPlate muteNotificationPlate = new MuteNotificationPlate(getContext());
            if (muteNotificationPlate.isPlateAvailable()) {
                view.findViewById(R.id.action_buttons_divider).setVisibility(View.GONE);
                view.findViewById(R.id.notification_promo_view).setVisibility(View.VISIBLE);
                notificationsView.setBackgroundResource(R.drawable.selectable_item_bg_promo);
                muteNotificationPlate.clearMutePlate();
                trackNotificationView();
            } else {
                view.findViewById(R.id.notification_divider).setVisibility(View.VISIBLE);
            }
        }

        final View notificationContainer = view.findViewById(R.id.notification_container);
        notificationContainer.setOnClickListener(muteListener);

        view.findViewById(R.id.contact_write_letter).setOnClickListener(writeLetterListener);

        final View filterView = view.findViewById(R.id.contact_filter);
        filterView.setOnClickListener(filterListener);

        // The filter row is shown or hidden according to the account visibility check for the main
        // profile login.
        visibilityHelper.applyAccountVisibility(filterView, getContext(), dataManager);

        view.findViewById(R.id.search_all_mails).setOnClickListener(searchListener);

        final View contactSaveView = view.findViewById(R.id.contact_save);
        contactSaveView.setOnClickListener(saveListener);

        // The save row is made invisible when no activity on the device resolves the
        // insert-or-edit contact intent.
        visibilityHelper.applyInsertVisibility(contactSaveView, getContext());

        phoneContainer = (ViewGroup) view.findViewById(R.id.phone_container);
        // Loader id 0 is the same id that handleLoadFinished destroys. The tag set next marks the
        // load as started until the finished tag replaces it.
        getLoaderManager().initLoader(0, null, this);
        phoneContainer.setTag(getResources().getString(R.string.tag_load_contacts_started));
        phoneDivider = view.findViewById(R.id.phone_divider);

        // When the fragment is detached, the context is swapped for an AnalyticsContext. The
        // instanceof check then skips logging, so the event is logged only while attached. Every
        // handler below follows this pattern.
        Context context = getActivity();
        if(!isAdded()){
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        if(!(context instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(context).logEvent("ContactInfo_View", params);


        return view;
    }

    /**
     * The navigation icon is read from the toolbar before setSupportActionBar and then reapplied
     * as the home-as-up indicator. The layout's icon therefore serves as the home button that
     * onOptionsItemSelected handles.
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        Drawable homeIcon = toolbar.getNavigationIcon();
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // Imitate HomeAsUp actionbar button behaviour.
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(homeIcon);
    }

    //</editor-fold>

    private String getDisplayName() {
        // Falls back to the email when the name is null or only whitespace. For example, a name of
        // "  " shows the address. The result is then formatted.
        String contactName = contactInfo.name;
        if(contactName == null || contactName.trim().length() == 0) {
            contactName = contactInfo.email;
        }
        return AddressUtils.formatDisplayName(contactName);
    }

    //<editor-fold desc="Phones">
    private void loadPhoneEntries(Cursor data) {
        // The list is created on the first call and cleared on later ones, so it reflects only the
        // latest cursor. A null cursor leaves it empty.
        if(phoneEntries == null) {
            phoneEntries = new ArrayList<>();
        } else {
            phoneEntries.clear();
        }
        while(data != null && data.moveToNext()) {
            // Columns 0 and 1 follow the projection order in onCreateLoader: phone_number, then
            // type.
            String phoneNumber = data.getString(0);
            int phoneType = data.getInt(1);
            phoneEntries.add(new PhoneEntry(phoneNumber, phoneType));
        }
    }

    private void bindPhoneViews() {
        // Old rows are removed first so a second delivery doesn't duplicate them. An empty or null
        // list hides both the container and the divider.
        phoneContainer.removeAllViews();
        if(phoneEntries != null && !phoneEntries.isEmpty()) {
            phoneContainer.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);

            int position = 0;
            // The position counts from 0, so only the first row keeps its phone icon.
            for (PhoneEntry entry : phoneEntries) {
                addPhoneView(entry.number, entry.type, position);
                position++;
            }
        } else {
            phoneContainer.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
        }
    }

    private void addPhoneView(String phoneNumber, int phoneType, int position) {
        View contactPhoneView = inflater.inflate(R.layout.contact_info_phone_item, phoneContainer, false);
        // The platform turns the numeric phone type into a localized label. The empty string is
        // the custom label used for types that have none.
        CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phoneType, "");

        ((TextView) contactPhoneView.findViewById(R.id.contact_phone)).setText(phoneNumber);
        ((TextView) contactPhoneView.findViewById(R.id.phone_type)).setText(label);

        View smsIconView = contactPhoneView.findViewById(R.id.send_sms);
        // Tapping the SMS icon opens an sms: URI for this number. Tap and long-press on the row
        // itself copy the number.
        smsIconView.setOnClickListener(new SmsClickListener(getActivity(), phoneNumber));

        CopyToClipboardListener copyListener = new CopyToClipboardListener(R.string.phone_number, phoneNumber);
        contactPhoneView.setOnLongClickListener(copyListener);
        contactPhoneView.setOnClickListener(copyListener);

        // INVISIBLE rather than GONE keeps the icon's space, so later numbers line up under the
        // first.
        if(position > 0) {
            contactPhoneView.findViewById(R.id.phone_icon).setVisibility(View.INVISIBLE);
        }

        phoneContainer.addView(contactPhoneView);
    }
    //</editor-fold>

    //<editor-fold desc="Click listeners">
    @Analytics
    private void addFilter(){
        // The callback below uses the application context for resources and toasts, which stays
        // valid whether or not the fragment is still attached when the check completes.
        final Context context = getActivity().getApplicationContext();
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        FilterParameters filterParameters = new FilterParameters.Builder().setFroms(new ArrayList<>(Arrays.asList(contactInfo.email))).build();
        // The check for existing filters on this sender runs asynchronously. The add-filter screen
        // opens right away without waiting for it. If any filters exist, the plural string is
        // chosen by their count and formatted with their joined names; for example, 2 existing
        // filters pick the plural form listing both.
        dataManager.checkFilter(filterParameters, new CommandCompleteListener() {
            @Override
            public void onCommandComplete(Command command) {
                CheckFilterCommand checkFilterCommand = (CheckFilterCommand) command;
                int countFilters = checkFilterCommand.getExistingFilters().size();
                if(countFilters > 0) {
                    String message = context.getResources().getQuantityString(R.plurals.filterAlreadyExist, countFilters);
                    message = String.format(message, StringLists.join(checkFilterCommand.getExistingFilters()));
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The intent action comes from a string resource. It carries the main profile login and a
        // one-element array holding the contact's address.
        Intent addFilterIntent = new Intent(getString(R.string.action_add_filter));
        addFilterIntent.putExtra("account_name", dataManager.getMainProfile().getProfile().getLogin());
        addFilterIntent.putExtra("from_emails", new String[]{contactInfo.email});
        startActivity(addFilterIntent);

        Context analyticContext = getActivity();
        if(!isAdded()){
            analyticContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Filter"));
        if(!(analyticContext instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(analyticContext).logEvent("ContactInfo_Action", params);

    }

    @Analytics
    private void trackNotificationView() {
        Context context = getActivity();
        if (!isAdded()) {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", String.valueOf("contact_info"));
        if (!(context instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(context).logEvent("ContactNotification_View", params);
    }

    private void toggleMute() {
        // The inverted state is sent to the data manager first, with a no-op handler that ignores
        // the result. Only then is the local flag flipped and logged and the checkbox updated.
        // Example: isMuted false leads to setAddressMuted(email, true), isMuted becomes true, the
        // event records mute=true and the checkbox is unchecked.
        CommonDataManager.getInstance(getContext()).setAddressMuted(contactInfo.email, !contactInfo.isMuted, new NoOpHandler());
        contactInfo.toggleMuteState();
        trackMuteAction(contactInfo.isMuted);
        notificationCheckBox.setChecked(!contactInfo.isMuted);
    }

    @Analytics
    public void trackMuteAction(boolean isMuted) {
        Context context = getActivity();
        if (!isAdded()) {
            context = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("place", String.valueOf("contact_info"));
        params.put("mute", String.valueOf(isMuted));
        if (!(context instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(context).logEvent("ContactNotification_Action", params);
    }

    @Analytics
    private void onWriteLetterClick() {
        // An ACTION_SEND intent is pointed explicitly at SharingActivity in this app's own
        // package. The recipient is contactInfo.full rather than the bare email.
        startActivity(WriteActivity.createIntentForAction(Intent.ACTION_SEND)
                .setClass(getActivity(), SharingActivity.class)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(getActivity().getPackageName())
                .putExtra(Intent.EXTRA_EMAIL, new String[] { contactInfo.full }));
        Context analyticContext = getActivity();
        if(!isAdded()){
            analyticContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Compose"));
        if(!(analyticContext instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(analyticContext).logEvent("ContactInfo_Action", params);

    }

    @Analytics
    private void onSearchClick() {
        // The search is built for messages from this sender. Its start is logged before
        // SearchActivity is launched without animation.
        MailboxSearch mailboxSearch = MailboxSearch.createSearchForFrom(contactInfo.email);
        new SearchStartTracker(mailboxSearch).logSearchStart(getContext());

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("extra_search_query", (Serializable) mailboxSearch);
        intent.putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        Context analyticContext = getActivity();
        if(!isAdded()){
            analyticContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Search"));
        if(!(analyticContext instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(analyticContext).logEvent("ContactInfo_Action", params);

    }

    @Analytics
    private void onSaveContactClick() {
        // Opens the device's insert-or-edit contact screen prefilled with the email, the name and
        // any phones already loaded. The finishActivityOnSaveCompleted extra asks the contacts app
        // to return after saving.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contactInfo.email);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contactInfo.name);
        addPhoneExtras(intent);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivity(intent);

        Context analyticContext = getActivity();
        if(!isAdded()){
            analyticContext = new AnalyticsContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Save"));
        if(!(analyticContext instanceof AnalyticsContext))
            AnalyticsLoggers.getLogger(analyticContext).logEvent("ContactInfo_Action", params);

    }

    //</editor-fold>

    private void addPhoneExtras(Intent intent) {
        // Uses only the phone entries the loader has delivered so far. Before the load finishes,
        // no phone extra is added.
        if(phoneEntries != null && !phoneEntries.isEmpty()) {
            for(PhoneEntry phoneEntry : phoneEntries) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneEntry.number);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI path is contact_phones/<main profile login>/<contact email>. The projection
        // order fixes the column indexes that loadPhoneEntries reads.
        String profile = dataManager.getMainProfile().getProfile().getLogin();
        Uri uri = Contact.CONTENT_URI.buildUpon()
                .appendPath("contact_phones")
                .appendPath(profile)
                .appendPath(contactInfo.email)
                .build();
        return new CursorLoader(getActivity(), uri, new String[]{"phone_number", "type"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The class implements the raw LoaderCallbacks interface, so the data arrives as Object
        // and is cast to Cursor here.
        handleLoadFinished(loader, (Cursor) data);
    }

    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadPhoneEntries(data);
        bindPhoneViews();
        // The loader is destroyed after its first delivery, so later changes to the contact's
        // phones are not redelivered to this screen.
        getLoaderManager().destroyLoader(0);
        phoneContainer.setTag(getResources().getString(R.string.tag_load_contacts_finished));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the rows are cleared here. phoneEntries keeps its last contents.
        phoneContainer.removeAllViews();
    }

    /**
     * Serializable so it can travel in the arguments bundle. Only isMuted is mutable.
     */
    public static class ContactInfo implements Serializable {

        public final String name;
        public final String email;
        public final String full;

        public boolean isMuted;

        public ContactInfo(String name, String email, String full, boolean isMuted) {
            this.name = name;
            this.email = email;
            this.full = full;
            this.isMuted = isMuted;
        }

        public void toggleMuteState() {
            isMuted = !isMuted;
        }
    }

    private static class PhoneEntry {
        final String number;
        final int type;

        private PhoneEntry(String number, int type) {
            this.number = number;
            this.type = type;
        }
    }

    /**
     * Keeps the context passed from addPhoneView and starts the SMS intent with it on click.
     */
    private static class SmsClickListener implements View.OnClickListener {
        private Context context;
        private String number;

        SmsClickListener(Context context, String number) {
            this.context = context;
            this.number = number;
        }
        @Override
        public void onClick(View v) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
            context.startActivity(smsIntent);
        }
    }

    /**
     * Supplies this search to SearchAnalyticBase, whose getters fill the tab, unread, attach,
     * date, folder and category parameters.
     */
    private static class SearchStartTracker extends SearchAnalyticBase {

        private final MailboxSearch mailboxSearch;

        private SearchStartTracker(MailboxSearch mailboxSearch) {
            this.mailboxSearch = mailboxSearch;
        }

        @Override
        protected MailboxSearch getSearch() {
            return mailboxSearch;
        }

        @Analytics
        private void logSearchStart(Context context) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("tab", String.valueOf(getTab()));
            params.put("unread", String.valueOf(getUnread()));
            params.put("attach", String.valueOf(getAttach()));
            params.put("date", String.valueOf(getDate()));
            params.put("folder", String.valueOf(getFolder()));
            params.put("category", String.valueOf(getCategory()));
            params.put("requestFrom", String.valueOf("contactInfo"));
            // Logging is skipped when the caller passes an AnalyticsContext.
            if(!(context instanceof AnalyticsContext))
                AnalyticsLoggers.getLogger(context).logEvent("SearchUserStartSearch_Action", params);
        }
    }

    public static class ContactVisibility {

        /**
         * resolveActivity is wrapped so that a failed lookup yields null, which hides the view.
         * INVISIBLE keeps the row's space in the layout.
         */
        public void applyInsertVisibility(View contactSaveView, Context context) {
            final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            final ResolveInfo info = PackageSafeUtils.from(context)
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).withDefault(null).get();

            if(info == null) {
                contactSaveView.setVisibility(View.INVISIBLE);
            } else {
                contactSaveView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * The filter row stays visible only when the ALL visibility controller is enabled for the
         * main profile login. Otherwise it is removed with GONE.
         */
        public void applyAccountVisibility(View filterView, Context context, MailContentApi dataManager) {
            final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
            final String login = dataManager.getMainProfile().getProfile().getLogin();

            if(ChooseAccountActivity.VisibilityController.ALL.isEnabled(accountManager, login)) {
                filterView.setVisibility(View.VISIBLE);
            } else {
                filterView.setVisibility(View.GONE);
            }
        }

    }

}
