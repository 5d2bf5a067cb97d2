/*
 * Runs a change-phone flow for the account whose login arrives in the account_login extra, as a
 * chain of fragments in one container. Each MailboxTracker callback replaces the fragment with the
 * next step, passing tokens and counts in its arguments, and records an ActivityState whose name
 * is also that fragment's back-stack entry name. Back presses go to the current state, which pops
 * to an earlier named entry or finishes. The state is saved with the instance state, and the last
 * step writes the new number into the account's user data before finishing.
 */
package ru.pelraro.ui.settings;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.MailboxTracker;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.settings.AccountPhoneFragment;
import ru.pelraro.ui.fragments.settings.ChangePhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmNewPhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmPhoneFragment;
import ru.pelraro.utils.PhoneFormatter;
import ru.pelraro.util.reporter.DefaultAppReporter;

public class AccountPhoneSettingsActivity extends BaseMailActivity implements MailboxTracker, FolderLoginListener {

    private SnackbarUpdater snackbarUpdater;

    /**
     * The step on screen; it decides what back does, and its name must match the back-stack entry
     * of the shown fragment, so every place that pushes or pops a fragment sets it too.
     */
    private ActivityState currentState;

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_settings_activity);
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getHostContext()), getHostContext());
        setupToolbar();
        showInitialFragment(savedInstanceState);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The event is logged only when this activity is not an AnalyticsContext; the same check
        // guards every event logged in this class.
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).logEvent("PhoneNumber_View", params);
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_settings_change_phone_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showInitialFragment(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final AccountPhoneFragment phoneFragment = createPhoneFragment();
        // On a fresh start the first step is added under the name ChangePhoneState so later pops
        // can return to it; after recreation the fragment manager restores the fragments itself
        // and only the saved state object is read back.
        if (savedInstanceState == null) {
            currentState = new ChangePhoneState();
            transaction.add(R.id.container, phoneFragment).addToBackStack(currentState.getFragmentTransactionName()).commit();
        } else {
            currentState = (ActivityState) savedInstanceState.getSerializable("state");
        }
    }

    @Override
    public void onBackPressed() {
        currentState.onBackPressed(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", currentState);
    }

    private AccountPhoneFragment createPhoneFragment() {
        AccountPhoneFragment phoneFragment = new AccountPhoneFragment();
        final Bundle args = new Bundle();
        phoneFragment.setArguments(args);
        return phoneFragment;
    }

    @Override
    public void trackScreenShown() {
        currentState = new ChangePhoneState();
        getSupportFragmentManager().popBackStack(currentState.getFragmentTransactionName(), 0);

    }

    @Override
    public void trackCounters(String mRegToken, int mCodeLength, int mWaitSeconds) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final ConfirmPhoneFragment fragment = new ConfirmPhoneFragment();
        final Bundle args = new Bundle();
        args.putString("reg_token", mRegToken);
        args.putInt("code_length", mCodeLength);
        args.putInt("wait_seconds", mWaitSeconds);
        args.putString("phone", getPhoneNumber(this, getIntent().getStringExtra("account_login")));
        fragment.setArguments(args);
        currentState = new ChangePhoneConfirmState();
        transaction.replace(R.id.container, fragment).addToBackStack(currentState.getFragmentTransactionName()).commit();
    }

    /**
     * The title of the phone steps: which account's number is changed.
     */
    public static String buildTitle(Context context, String accountName) {
        return context.getString(R.string.account_settings_change_phone_title) + (accountName != null ? " " + accountName : "");
    }

    /**
     * Reads the phone_number user data of the account with this login and the app's account type,
     * and returns it passed through PhoneFormatter.format; savePhoneNumber writes the same key.
     */
    public static String getPhoneNumber(Context context, String accountName){
        Account account = new Account(accountName, "com.my.mail");
        return PhoneFormatter.format(Authenticator.getAccountManagerWrapper(context.getApplicationContext()).getUserData(account, "phone_number"));
    }

    /**
     * The app id sent as the code of a phone token request; like the app_id of other requests it is
     * the package name, the same for every account.
     */
    public static String getAppId(Context context, String accountName) {
        return context.getPackageName();
    }

    private void savePhoneNumber(String phone) {
        // The number is stored normalized and is formatted only when read back by getPhoneNumber.
        phone = PhoneFormatter.normalize(phone);
        Account account = new Account(getIntent().getStringExtra("account_login"), "com.my.mail");
        Authenticator.getAccountManagerWrapper(getApplication()).setUserData(account, "phone_number", phone);
    }

    @Override
    @Analytics
    public void trackAction(String mRegTokenCheck) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final ChangePhoneFragment fragment = new ChangePhoneFragment();
        final Bundle args = new Bundle();
        args.putString("reg_token_check", mRegTokenCheck);
        fragment.setArguments(args);
        currentState = new NewPhoneState();
        transaction.replace(R.id.container, fragment).addToBackStack(currentState.getFragmentTransactionName()).commit();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ConfirmOld_ConfirmSuccess"));
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).logEvent("PhoneNumber_Action", params);
        }
    }

    @Override
    public void trackEvent(String mRegTokenCheck, String mRegToken, int mCodeLength, int mWaitSeconds, String mPhone) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final ConfirmNewPhoneFragment fragment = new ConfirmNewPhoneFragment();
        final Bundle args = new Bundle();
        args.putString("reg_token_check", mRegTokenCheck);
        args.putString("reg_token", mRegToken);
        args.putInt("code_length", mCodeLength);
        args.putInt("wait_seconds", mWaitSeconds);
        args.putString("phone", mPhone);
        fragment.setArguments(args);
        currentState = new NewPhoneConfirmState();
        transaction.replace(R.id.container, fragment).addToBackStack(currentState.getFragmentTransactionName()).commit();
    }

    @Override
    @Analytics
    public void trackError(String phone) {
        savePhoneNumber(phone);
        DefaultAppReporter.from(getHostContext()).newMessage().withText(R.string.phone_number_changed).show();
        finish();

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("ConfirmNew_ConfirmSuccess"));
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).logEvent("PhoneNumber_Action", params);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarMessage message) {
        snackbarUpdater.showMessage(message);
        return false;
    }

    /**
     * Serializable so the current step survives recreation through onSaveInstanceState; subclasses
     * hold nothing but the name, which doubles as the back-stack entry name.
     */
    private static abstract class ActivityState implements Serializable {

        private final String TRANSACTION_NAME;

        ActivityState(String name) {
            TRANSACTION_NAME = name;
        }

        abstract void onBackPressed(AccountPhoneSettingsActivity activity);


        public String getFragmentTransactionName() {
            return TRANSACTION_NAME;
        }
    }

    private static class ChangePhoneState extends ActivityState {
        ChangePhoneState() {
            super("ChangePhoneState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            // ChangePhoneState is the bottom entry, so back leaves the activity instead of
            // popping.
            activity.finish();
        }
    }

    private static class ChangePhoneConfirmState extends ActivityState {
        ChangePhoneConfirmState() {
            super("PhoneConfirmState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            // The state is replaced before popping so it matches the fragment left on top; flag 0
            // keeps the ChangePhoneState entry itself.
            activity.currentState = new ChangePhoneState();
            FragmentManager manager = activity.getSupportFragmentManager();
            manager.popBackStack(activity.currentState.getFragmentTransactionName(), 0);
        }
    }

    private static class NewPhoneState extends ActivityState {
        NewPhoneState() {
            super("NewPhoneState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            // Back goes to the first step, popping both the NewPhoneState and the
            // PhoneConfirmState entries below it.
            activity.currentState = new ChangePhoneState();
            activity.getSupportFragmentManager().popBackStack(activity.currentState.getFragmentTransactionName(), 0);
        }
    }

    private static class NewPhoneConfirmState extends ActivityState {
        NewPhoneConfirmState() {
            super("NewPhoneConfirmState");
        }

        @Override
        void onBackPressed(AccountPhoneSettingsActivity activity) {
            // Back goes one step, popping only the NewPhoneConfirmState entry so the new-number
            // fragment shows again.
            activity.currentState = new NewPhoneState();
            activity.getSupportFragmentManager().popBackStack(activity.currentState.getFragmentTransactionName(), 0);
        }
    }
}
