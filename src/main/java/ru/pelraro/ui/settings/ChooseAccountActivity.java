/*
 * Lets the user pick one of the mailbox accounts and then runs an Action for it, both chosen by
 * string extras of the launching intent. The account list is filtered by an optional login
 * pattern, and a VisibilityController decides which rows may be picked from the account's stored
 * type and unauthorized marker. With no accounts the screen closes; with one usable account the
 * action runs at once; otherwise a list with a permissions footer is shown. An Action usually
 * starts another activity with the caller's extras plus account_login.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.Formatter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.SegueCallback;
import ru.pelraro.logic.navigation.SegueFinder;
import ru.pelraro.logic.navigation.ActivityNavigation;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.auth.LoginPatternPredicate;
import ru.pelraro.ui.fragments.adapter.AccountChooserAdapter;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.utils.Locator;

public class ChooseAccountActivity extends BaseMailActivity implements AdapterView.OnItemClickListener {
    private VisibilityController visibilityController;
    private AccountChooserAdapter accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null)
            throw new IllegalArgumentException("Should specify Action");
        readVisibilityController();
        List<MailboxProfile> accounts = getAvailableAccounts();
        accountAdapter = new AccountChooserAdapter(this, visibilityController, getActionExtra().mMailFeature);
        accountAdapter.setAccounts(accounts);
        // Example: a single account that isEnabled rejects still gets the chooser rather than a
        // silent close; only a single enabled account skips the list, and that pick is logged with
        // isMulti false.
        if (accounts.isEmpty()) {
            finish();
        } else if (accounts.size() == 1) {
            if (visibilityController.isEnabled(Authenticator.getAccountManagerWrapper(getApplication()), accounts.get(0).getLogin())) {
                trackAccountSelected(false);
                applyAction(accounts.get(0));
                finish();
            } else {
                showAccountChooser();
            }
        } else {
            showAccountChooser();
        }
        applyRequestedOrientation();
    }

    @Override
    public void onDestroy() {
        // The adapter is built before the account count is checked, so it exists here even when
        // onCreate finished the screen at once.
        accountAdapter.unregisterObserver();
        super.onDestroy();
    }

    private void readVisibilityController() {
        String actionStr = getIntent().getStringExtra(getString(R.string.extra_visibility_controller));
        // A missing or empty extra falls back to ALL; any other value must be an exact
        // VisibilityController constant name, as enum valueOf requires.
        visibilityController = TextUtils.isEmpty(actionStr) ? VisibilityController.ALL : VisibilityController.valueOf(actionStr);
    }

    private List<MailboxProfile> getAvailableAccounts() {
        // CollectionUtils.filter removes in place every profile that the LoginPatternPredicate
        // built from the acc_regexp extra rejects; without that extra the predicate gets null.
        List<MailboxProfile> profiles = CommonDataManager.getInstance(getApplicationContext()).getProfileList();
        Pattern pattern = (Pattern) getIntent().getSerializableExtra("acc_regexp");
        CollectionUtils.filter(profiles, new LoginPatternPredicate(pattern));
        return profiles;
    }

    private Action getActionExtra() {
        String actionStr = getIntent().getStringExtra(getString(R.string.extra_action));
        // Returns null when the extra is missing or empty; applyAction then does nothing.
        return TextUtils.isEmpty(actionStr) ? null : Action.valueOf(actionStr);
    }

    private void showAccountChooser() {
        setContentView(R.layout.account_chooser);
        ListView emailListView = (ListView) findViewById(R.id.listView);
        int footerMargin = getResources().getDimensionPixelSize(R.dimen.account_chooser_footer_margin);
        // The footer text comes from the controller, empty for ALL, and the footer is added as
        // non-selectable so clicks on it do not reach onItemClick.
        emailListView.addFooterView(createFooterView(this, visibilityController.getPermissionsStr(this), footerMargin), new Object(), false);
        emailListView.setAdapter(accountAdapter);
        emailListView.setOnItemClickListener(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.choose_account);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        trackScreenView();
    }

    private void trackScreenView() {
        // Only MANAGE_SUBSCRIPTIONS and ADD_PHONE log a view event; other actions pass through the
        // switch without one.
        switch (getActionExtra()) {
            case MANAGE_SUBSCRIPTIONS:
                trackCleanMasterView();
                break;
            case ADD_PHONE:
                trackSecurityView();
                break;
        }
    }

    private void trackAccountSelected(boolean isMulti){
        // Logs only for ADD_PHONE; isMulti is true for a click in the list and false when the only
        // account was picked automatically.
        switch (getActionExtra()) {
            case ADD_PHONE: trackSecurityClick(isMulti); break;
        }
    }

    @Analytics
    public void trackCleanMasterView() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).logEvent("Settings_CleanMaster_View", params);
        }
    }

    @Analytics
    public void trackSecurityView() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).logEvent("Settings_Security_View", params);
        }
    }

    @Analytics
    public void trackSecurityClick(Boolean value) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        YesNoFormatter formatter = new YesNoFormatter();
        params.put("MultipleAccounts", String.valueOf(formatter.format(value)));
        // shouldSkipTracking returns false, so only the AnalyticsContext check can suppress this
        // event.
        boolean skipTracking = formatter.shouldSkipTracking();
        if (!((Object) this instanceof AnalyticsContext) && !skipTracking) {
            AnalyticsLoggers.from(this).logEvent("Settings_Security_Click_Action", params);
        }
    }

    public static View createFooterView(Context context, String permissionsStr, int footerMargin) {
        View footerView = LayoutInflater.from(context).inflate(R.layout.account_options_footer_view, null, false);
        TextView textView = (TextView) footerView.findViewById(R.id.text);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = footerMargin;
        textView.setText(permissionsStr);
        return footerView;
    }

    private void applyAction(MailboxProfile mailboxProfile) {
        Action action = getActionExtra();
        if (action != null) {
            action.apply(this, mailboxProfile);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that isEnabled rejects are ignored; the chooser stays open after an action is
        // applied, since nothing here calls finish.
        if (visibilityController.isEnabled(Authenticator.getAccountManagerWrapper(getApplication()), accountAdapter.getAccount(position).getLogin())) {
            trackAccountSelected(true);
            applyAction(accountAdapter.getAccount(position));
        }
    }

    static class YesNoFormatter implements Formatter<Boolean> {

        @Override
        public String format(Boolean value) {
            // Maps true to yes and false to no for the MultipleAccounts parameter.
            return value ? "yes" : "no";
        }

        public boolean shouldSkipTracking() {
            return false;
        }
    }

    /**
     * Sets which accounts can be picked and the footer text that explains it: ALL permits any
     * stored type and shows no text, SMS permits only accounts whose stored type is SMS.
     */
    public enum VisibilityController {
        ALL(0),
        SMS(R.string.choose_activity_header_text, Authenticator.Type.SMS);

        private List<Authenticator.Type> mPermittedTypes;
        private int mPermissionsStrRes;

        VisibilityController(int permissionsStrRes, Authenticator.Type... permittedTypes) {
            mPermissionsStrRes = permissionsStrRes;
            mPermittedTypes = new ArrayList<Authenticator.Type>(Arrays.asList(permittedTypes));
        }

        public String getPermissionsStr(Context applicationContext) {
            // A resource id of 0 means no text; otherwise the string is formatted with the short
            // app name as its argument.
            return mPermissionsStrRes != 0 ? applicationContext.getString(mPermissionsStrRes, applicationContext.getString(R.string.app_name_short)) : "";
        }

        public boolean isEnabled(AccountManagerWrapper accountManagerWrapper, String email) {
            // Finds the account of the app's type whose name equals the login and reads its type
            // user data; a login with no such account is never enabled.
            for (Account account : accountManagerWrapper.getAccountsByType("com.my.mail")) {
                if (account.name.equals(email)) {
                    final String type = accountManagerWrapper.getUserData(account, "type");
                    return isEnabled(accountManagerWrapper, email, type);
                }
            }
            return false;
        }

        protected boolean isEnabled(AccountManagerWrapper accountManagerWrapper, String email, String type) {
            // Example: an account stored with type SMS and no unauthorized marker is enabled for
            // ALL, whose list is empty, and for SMS, whose list contains SMS; an empty type
            // disables the account for both.
            return !TextUtils.isEmpty(type) && !isUnauthorized(email, accountManagerWrapper) && (mPermittedTypes.isEmpty() || mPermittedTypes.contains(Authenticator.Type.valueOf(type)));
        }

        private boolean isUnauthorized(String login, AccountManagerWrapper manager) {
            // An account counts as unauthorized only when its key_unauthorized user data equals
            // this exact marker string.
            String unauthorizedMarker = "value_unauthorized";
            Account account = new Account(login, "com.my.mail");
            return unauthorizedMarker.equals(manager.getUserData(account, "key_unauthorized"));
        }
    }

    /**
     * Each constant names the activity to open for the chosen account and a FeatureRule handed to
     * the list adapter; three of them share AuthorizedWebViewActivity.
     */
    public enum Action {
        EDIT_FOLDERS_LIST(FeatureRule.HTTP_STANDARD, FoldersSettingsActivity.class),
        FILTERS(FeatureRule.HTTP_SECURE, FiltersSettingsActivity.class),
        DELETE_ACCOUNT(null, DeleteAccountActivity.class),
        CHANGE_PHONE(null, AccountPhoneSettingsActivity.class),
        PAYMENTS(FeatureRule.CONTEXT_PLAIN, AuthorizedWebViewActivity.class),
        ADD_PHONE(FeatureRule.HTTP_MESSAGE, AuthorizedWebViewActivity.class),
        MANAGE_SUBSCRIPTIONS(FeatureRule.CONTEXT_SUBSCRIPTIONS, AuthorizedWebViewActivity.class ){
            @Override
            public void apply(Activity activity, MailboxProfile mailboxProfile) {
                ActivityNavigation navigation = new ActivityNavigation(activity);
                navigation.getExtras().putString("account_login", mailboxProfile.getLogin());
                // Instead of starting a fixed class, looks up a segue for the extra_url extra and
                // navigates through SegueCallback on the main thread, carrying account_login in
                // the navigation extras.
                Locator.from(activity).locate(SegueFinder.class)
                        .findSegue(activity.getIntent().getStringExtra("extra_url"))
                        .observe(Dispatchers.mainThreadExecutor(), new SegueCallback(navigation));
            }
        };

        private final Class<?> clazz;
        private final FeatureRule mMailFeature;

        Action(FeatureRule mailFeature, Class<?> clazz) {
            mMailFeature = mailFeature;
            this.clazz = clazz;
        }

        public void apply(Activity activity, MailboxProfile mailboxProfile) {
            Intent intent = new Intent(activity, clazz);
            // The launching intent's extras are copied minus the action extra, so the target gets
            // everything else the caller sent plus account_login, which
            // AccountPhoneSettingsActivity reads.
            Bundle bundle = new Bundle(activity.getIntent().getExtras());
            bundle.remove(activity.getString(R.string.extra_action));
            intent.putExtras(bundle);
            intent.putExtra("account_login", mailboxProfile.getLogin());
            activity.startActivity(intent);
        }
    }
}
