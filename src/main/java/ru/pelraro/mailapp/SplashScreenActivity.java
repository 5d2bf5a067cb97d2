/*
 * Routes a launch of the mail app to the right account flow before handing off to the main screen.
 * onCreate registers a weakly held configuration-ready listener and submits a sync command. When
 * configuration is ready, a PostResumeAccessEvent hides the progress views and posts loadRunnable
 * after the splash delay. loadRunnable then runs startSplashScreen, which picks exactly one route
 * from the intent and account state: restore auth, access check, re-login after logout, profile
 * activation or credential update, switching profiles, or the add-account flow. The
 * account-manager callbacks feed back into onAccountAdded and proceedAfterLogin, which end in an
 * optional splash interstitial or in openMainScreen. The fields login, postResumeAccessed and
 * readyToAccess carry state between these steps.
 */
package ru.pelraro.mailapp;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.database.ClearMailContentCmd;
import ru.pelraro.data.cmd.database.DatabaseCommandBatch;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.deviceinfo.DeviceIdentity;
import ru.pelraro.deviceinfo.DeviceInfo;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AccessChecks.ThrowingRunnable;
import ru.pelraro.logic.content.AuthAccess;
import ru.pelraro.logic.content.EmptyHolder;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.sync.SyncCallback;
import ru.pelraro.logic.sync.SyncCommand;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessActivityFragment;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.widget.WidgetUpdater;

@LogConfig(logLevel = Level.D, logTag = "SplashScreenActivity")
public class SplashScreenActivity extends AccessActivity implements InterstitialsFragment.ReturnListener {

    private static final Log LOG = Log.getLog(SplashScreenActivity.class);

    /**
     * Saved-state key for postResumeAccessed. A recreated activity uses it to skip re-registering
     * the configuration listener and to skip the logout and final add-account branches.
     */
    private static final String EXTRA_POST_RESUME_ACCESSED = "extra_post_resume_accessed";

    private CommonDataManager dataManager;
    private DeviceInfo deviceInfo;
    private AccountManagerWrapper authenticator;
    /**
     * Lower-cased value of the "account_login" extra, or the login returned by a successful
     * credential update. proceedAfterLogin reads it, and updateCredentials falls back to it.
     */
    private String login;
    /**
     * Main-looper handler used only to post loadRunnable with a delay; onDestroy removes that
     * pending post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * First half of a two-step handshake. It is set either by the first onReturn or by
     * onInterstitialAttached, and once it is true the next onReturn starts the post-resume access.
     */
    private boolean readyToAccess = false;


    /**
     * The first InterstitialsFragment seen by fragmentCallbacks; it stays set, so later
     * attachments are ignored.
     */
    private InterstitialsFragment interstitialsFragment;
    /**
     * Becomes true only after startSplashScreen has run from loadRunnable, so during that first
     * run the branches still see false.
     */
    private boolean postResumeAccessed;

    /**
     * Registered just before the splash interstitial is shown. The null check plus
     * self-unregistration make it act once, on the first InterstitialsFragment attached.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            super.onFragmentAttached(fm, f, context);
            if (interstitialsFragment == null) {
                if (f instanceof InterstitialsFragment) {
                    interstitialsFragment = (InterstitialsFragment) f;
                    onInterstitialAttached();
                    getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }
    };

    /**
     * Posted by PostResumeAccessEvent after the configured splash delay. The flag is set after the
     * call, so checks inside startSplashScreen see the previous value.
     */
    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            startSplashScreen();
            postResumeAccessed = true;
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.d("SplashScreenActivity onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        dataManager = CommonDataManager.getInstance(getApplicationContext());
        authenticator = Authenticator.getAccountManagerWrapper(this);
        // A fresh start has a null bundle and yields false; a recreation restores the saved value.
        postResumeAccessed = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_POST_RESUME_ACCESSED);
        // The listener is added only while the splash flow has not yet run. After recreation with
        // the flag set, no new PostResumeAccessEvent is triggered.
        if (!postResumeAccessed) {
            // The holder keeps the activity through a WeakReference, so the manager's listener
            // list does not keep a destroyed activity reachable.
            InitConfigurationRepoManager.getManager(getApplicationContext()).addListener(new WeakActivityHolder(this));
        }
        // The sync command is submitted on every creation, whatever the saved flag says.
        dataManager.submit(new SyncCommand(this));
        // getDomain reads deviceInfo in onPostCreate, which runs after onCreate, so the field is
        // set by then.
        deviceInfo = DeviceIdentity.getInstance(this).getDeviceInfo();

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_POST_RESUME_ACCESSED, postResumeAccessed);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        LOG.d("SplashScreenActivity finish onPostCreate");
        // The preference defaults to true when absent. getDomain clears it through
        // saveFirstLaunch, so the first-usage marking and install event happen once until
        // preferences are cleared.
        if (isFirstLaunch(this)) {
            Locator.from(getApplicationContext()).locate(NotificationAnalyticsManager.class).setFirstUsage(true);
            getDomain();
        }

    }

    /**
     * Marks the first launch as done before logging, then sends an "AppInstall_State" event with
     * device parameters. The event is skipped when this activity is itself an AnalyticsContext.
     */
    @Analytics
    private void getDomain() {
        saveFirstLaunch();
        // LinkedHashMap keeps the parameters in insertion order; String.valueOf turns a null value
        // into the text "null".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Version", String.valueOf(getAppVersion()));
        params.put("Platform", String.valueOf(getPlatform()));
        params.put("OS_Version", String.valueOf(getOsVersion()));
        params.put("Language", String.valueOf(getLanguage()));
        params.put("Device_Model", String.valueOf(getDeviceName()));
        params.put("getRegion", String.valueOf(getRegion()));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("AppInstall_State", params);
        }

    }

    private static final String PREF_APP_FIRST_LAUNCH = "app_first_launch";

    public static boolean isFirstLaunch(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_APP_FIRST_LAUNCH, true);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate isFirstLaunch call already sees false.
     */
    private void saveFirstLaunch() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(PREF_APP_FIRST_LAUNCH, false)
                .apply();
    }

    @Keep
    private String getAppVersion() {
        return deviceInfo.getAppVersion();
    }

    @Keep
    private String getPlatform() {
        return deviceInfo.getOs();
    }

    @Keep
    private String getOsVersion() {
        return deviceInfo.getOsVersion();
    }

    @Keep
    private String getLanguage() {
        return deviceInfo.getLanguage();
    }

    @Keep
    private String getDeviceName() {
        return DeviceInfo.getDeviceName();
    }

    @Keep
    private String getRegion() {
        return deviceInfo.getCountry();
    }

    /**
     * Starts the account manager's add-account flow for a known login, flagged as an existing
     * account and tagged with its service type. The result arrives in addAccountCallback, and
     * overridePendingTransition(0, 0) suppresses the transition animation.
     */
    private void addAccountWithLogin(String login, String emailService) {
        Bundle options = new Bundle();
        options.putString("add_account_login", login);
        options.putBoolean("is_login_existing_account", true);
        options.putString("EMAIL_SERVICE_TYPE", emailService);
        authenticator.addAccount("com.my.mail", "ru.pelraro", null, options, this, addAccountCallback, null);
        overridePendingTransition(0, 0);
    }

    /**
     * Restore path for error pushes. It resolves the three tracking values from the intent's
     * ReturnParams, logs the click, and then starts add-account with the login options, or with
     * none when no params were found.
     */
    private void startRestoreAuth() {
        ReturnParams returnParams = ReturnParams.fromIntent(getIntent());
        String type = ReturnParams.resolveName(returnParams);
        String isRestore = ReturnParams.resolveIsRestore(returnParams);
        String hasActiveAccount = ReturnParams.resolveHasAccounts(returnParams);
        trackRestoreNotificationClick(type, isRestore, hasActiveAccount);
        Bundle bundle = buildLoginParams(returnParams);
        addAccountWithOptions(bundle);
    }

    @Analytics
    private void trackRestoreNotificationClick(final String type,
                                               final String isRestore,
                                               final String hasActiveAccount) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("RestoreType", String.valueOf(type));
        params.put("IsRestore", String.valueOf(isRestore));
        params.put("HasActiveAcc", String.valueOf(hasActiveAccount));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("RestoreNotificationClicked_Action", params);
        }
    }

    /**
     * The "proxy_auth_restore_params" extra alone selects the restore route; startSplashScreen
     * checks it before any action.
     */
    private boolean isErrorPush() {
        return getIntent().hasExtra("proxy_auth_restore_params");
    }

    /**
     * Starts add-account with no options. It is used when no accounts exist and when the
     * profile-switch prompt is cancelled.
     */
    private void superOnBackPressed() {
        addAccountWithOptions(null);
    }

    private void addAccountWithOptions(Bundle options) {
        authenticator.addAccount("com.my.mail", "ru.pelraro", null, options, this, addAccountCallback, null);
        overridePendingTransition(0, 0);
    }

    /**
     * A null ReturnParams gives a null bundle, so addAccount is called without options.
     */
    private Bundle buildLoginParams(ReturnParams returnParams) {
        Bundle bundle = null;
        if (returnParams != null) {
            bundle = new Bundle();
            returnParams.appendParamsToStartLoginActivity(bundle);
        }
        return bundle;
    }

    /**
     * Asks the account manager to refresh credentials for an account of the app's type. A null or
     * empty argument falls back to the login field, and the suppressed-OAuth pattern from
     * configuration is written into the options. The result goes to updateCredentialsCallback.
     */
    private void updateCredentials(String login) {
        Account account = new Account(TextUtils.isEmpty(login) ? this.login : login, "com.my.mail");
        Bundle bundle = new Bundle();
        Pattern pattern = ConfigurationProvider.getProvider(getApplicationContext()).getConfiguration().getExistingLoginSuppressedOauthPattern();
        new Authenticator.PatternBundleWriter(bundle).writePattern(pattern);
        authenticator.updateCredentials(account, "ru.pelraro",
                bundle, this, updateCredentialsCallback, null);
        overridePendingTransition(0, 0);
    }

    /**
     * Chooses the launch route. It first syncs the login from the intent and sends the distributor
     * event once. It then aborts with a dialog if stored accounts are missing from the account
     * manager, and otherwise walks the branches in order until one matches.
     */
    private void startSplashScreen() {
        Intent intent = getIntent();
        String extraLogin = intent.getStringExtra("account_login");
        // Without the extra, login keeps its earlier value. With it, the value is lower-cased, so
        // the extra "User" is stored as "user".
        if (extraLogin != null) {
            login = extraLogin.toLowerCase();
        }
        LOG.d("Using extra login: " + login);

        LOG.d("Sending distributors...");
        sendDistributors();

        // When any stored account is absent from the account manager, only the non-cancelable
        // dialog is shown and no route below runs.
        if (!dataManager.isAllAccountsInAccountManager()) {
            LOG.d("Not all accounts are synced with AccountManager. Showing ErrorInAccountsDialog...");
            getSupportFragmentManager().beginTransaction()
                    .add(new NoProfilesDialogFragment(), "tag_no_accounts_dialog")
                    .commitAllowingStateLoss();
            return;
        }

        // May be null. It is only dereferenced inside the hasActiveProfile branch, which checks
        // the same main profile for null first.
        MailboxProfile mainProfile = dataManager.getMainProfile().getProfile();
        LOG.d("Using profile " + mainProfile);
        LOG.d("Using action " + getIntent().getAction());
        if (isErrorPush()) {
            startRestoreAuth();
        } else if (TextUtils.equals("check_access", getIntent().getAction())) {
            // Passes the raw extra rather than the lower-cased login field.
            sendAccessEvent(new CheckAccessEvent(getAccessorFragment(), getIntent().getStringExtra("account_login")));
        } else if ("ru.pelraro.mailapp.ACTION_LOGOUT".equals(getIntent().getAction()) && !postResumeAccessed) {
            String emailService = getIntent().getStringExtra("EMAIL_SERVICE_TYPE");
            LOG.d(String.format("Requesting account add with login: %s, and service type %s", login, emailService));
            addAccountWithLogin(login, emailService);
        } else if (hasActiveProfile()) {
            // The main profile exists but its account carries the unauthorized marker.
            if (isUnauthorized(mainProfile.getLogin())) {
                LOG.d("Profile exists but not authorized");
                // This may also be true because of the main profile itself, since every valid
                // profile with a matching account-manager entry counts.
                if (hasMoreValidProfiles()) {
                    LOG.d("Setting next account...");
                    setNextAccount();
                } else {
                    LOG.d("No more valid accounts. Switching to next account...");
                    setAccountEvent(new SwitchAccountEvent(this, mainProfile));
                }
            } else {
                LOG.d("Profile exists and authorized. Loading accounts...");
                // The web view is initialised before the login is matched or credentials are
                // refreshed.
                dataManager.initWebView();
                proceedAfterLogin();
            }
        } else if (hasMoreValidProfiles()) {
            LOG.d("Profile not exists but others are. Switching to next...");
            setNextAccount();
        } else if (!postResumeAccessed) {
            LOG.d("No accounts exists at all. Requesting next account...");
            superOnBackPressed();
        }
    }

    /**
     * Left empty, so the splash screen performs no access check of its own.
     */
    @Override
    protected void performAccessCheck() throws AccessibilityException {
    }

    @Override
    public void onReturn() {
        // The first call only marks readiness, the next one proceeds
        if (readyToAccess) {
            // If the activity is not resumed, readyToAccess stays true and onAccessResumed repeats
            // this call. For example: the interstitial attaches, onReturn arrives while paused and
            // does nothing, and on resume onReturn runs again and starts access.
            if (isActivityResumed()) {
                startPostResumeAccess();
            }
        } else {
            readyToAccess = true;
        }
    }

    private void startPostResumeAccess() {
        sendAccessEvent(new AuthPostResumeAccessEvent(getAccessorFragment()));
    }

    /**
     * Completes a pending return after a pause, because once readiness is marked, resuming goes
     * through onReturn's second step.
     */
    @Override
    public void onAccessResumed() {
        super.onAccessResumed();
        if (readyToAccess) {
            onReturn();
        }
    }

    /**
     * A known login with no matching stored profile triggers a credential update for it. No login,
     * or a successfully activated profile, leads on to the interstitial or the main screen.
     */
    private void proceedAfterLogin() {
        if (login != null && !activateProfileByLogin()) {
            updateCredentials(login);
        } else {
            showInterstitialOrProceed();
        }
    }

    private boolean activateProfileByLogin() {
        for (MailboxProfile profile : dataManager.getProfileList()) {
            // Exact, case-sensitive comparison. The first match becomes the active profile and
            // ends the search.
            if (profile.getLogin().equals(login)) {
                dataManager.setProfile(profile);
                return true;
            }
        }

        return false;
    }

    private boolean hasActiveProfile() {
        MailboxProfile profile = dataManager.getMainProfile().getProfile();
        return profile != null;
    }

    /**
     * Wraps the add-account result in a SyncCallback. Success continues with onAccountAdded, while
     * an authentication failure or a network error finishes the splash screen.
     */
    final AccountManagerCallback<Bundle> addAccountCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            new SyncCallback(future) {

                @Override
                public void onSuccess(String login) {
                    LOG.d("mAddAc\u0441ountCallback onSuccess()");
                    onAccountAdded();
                }

                @Override
                public void onAuthFail() {
                    LOG.d("mAddAc\u0441ountCallback onAuthFail()");
                    finish();
                }

                @Override
                public void onNetworkException() {
                    LOG.d("mAddAc\u0441ountCallback onNetworkException()");
                    finish();
                }
            };
        }
    };

    private void onAccountAdded() {
        // Reads the login of whatever main profile the data manager holds after the account was
        // added.
        String login = dataManager.getMainProfile().getProfile().getLogin();
        LOG.d("is Account deleted = " + MailboxProfile.isAccountDeleted(getContext(), login));
        // A still-unauthorized account goes through credential update; otherwise the main screen
        // opens directly.
        if (isUnauthorized(login)) {
            updateCredentials(login);
        } else {
            openMainScreen();
        }
    }

    /**
     * On success, the login returned by the account manager replaces the field before
     * proceedAfterLogin looks it up among stored profiles; on failure, the splash screen finishes.
     */
    final AccountManagerCallback<Bundle> updateCredentialsCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            new SyncCallback(future) {

                @Override
                public void onSuccess(String login) {
                    LOG.d("mUpdateCredentialsCallback onSuccess");
                    SplashScreenActivity.this.login = login;
                    proceedAfterLogin();
                }

                @Override
                public void onAuthFail() {
                    LOG.d("mUpdateCredentialsCallback onAuthFail()");
                    finish();
                }

                @Override
                public void onNetworkException() {
                    LOG.d("mUpdateCredentialsCallback onNetworkException()");
                    finish();
                }
            };
        }
    };

    /**
     * When an interstitial is available, fragmentCallbacks is registered before show is called so
     * the attach is not missed. The false argument limits it to fragments of this manager, not
     * their children.
     */
    private void showInterstitialOrProceed() {
        if (InterstitialsFragment.isAvailable(this)) {
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
            InterstitialsFragment.show(this, new InterstitialAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.SPLASH)), true);
        } else {
            openMainScreen();
        }
    }

    /**
     * Marks the first half of the two-step readiness used by onReturn.
     */
    private void onInterstitialAttached() {
        readyToAccess = true;
        // Asks the captured fragment to show once it is ready; the later onReturn from it
        // completes the handshake.
        interstitialsFragment.showIfReady();
    }

    /**
     * True only when the account's user data under "key_unauthorized" equals "value_unauthorized";
     * missing user data yields false. It uses a wrapper obtained from the application rather than
     * the authenticator field.
     */
    private boolean isUnauthorized(String login) {
        return "value_unauthorized".equals(
                Authenticator.getAccountManagerWrapper(getApplication()).getUserData(new Account(login,
                        "com.my.mail"),
                        "key_unauthorized"));
    }

    /**
     * Opens the main activity with FLAG_ACTIVITY_CLEAR_TOP and a fade transition, and finishes the
     * splash screen so it does not stay on the back stack.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, SlideStackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Sends the distributor event at most once per preference store; the marker key is written
     * inside markDistributorSent.
     */
    private void sendDistributors() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.contains("distributor_key")) {
            markDistributorSent(preferences);
        }
    }

    /**
     * Writes the marker before logging, so a failed log is not retried. It reports a fixed
     * current-distributor value together with the first distributor recorded by Distributors.
     */
    @Analytics
    public void markDistributorSent(SharedPreferences preferences) {
        preferences.edit().putString("distributor_key", "yes").apply();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Current", String.valueOf("google"));
        params.put("First", String.valueOf(getFirstDistributor()));

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("PartnerBuild_Event", params);
        }
    }

    @Keep
    private Distributors.Distributor getFirstDistributor() {
        return Distributors.getFirstDistributor(this);
    }

    /**
     * Full reset. It clears stored mail, caches, the saved current login and every account of the
     * app's type, then starts a fresh splash, finishes this one, refreshes widgets, unregisters
     * push and unregisters the data manager's registrations.
     */
    private void logoutAndClear() {
        clearMailContent();
        dataManager.clearAllCaches();
        clearCurrentAccountLogin();
        removeAllAccounts();
        restartApp();
        finish();
        WidgetUpdater.updateWidgets(this);
        ((MailApplication) getApplicationContext()).getPushTransport().unregister();
        dataManager.unregisterAll();
    }

    private void removeAllAccounts() {
        // Each account of the app's type is removed without a callback or handler, so completion
        // is not awaited.
        for (Account account : authenticator.getAccountsByType("com.my.mail")) {
            authenticator.removeAccount(account, null, null);
        }
    }

    private void clearCurrentAccountLogin() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove("cur_account_login");
        editor.apply();
    }

    /**
     * Starts a new splash instance with FLAG_ACTIVITY_CLEAR_TOP; logoutAndClear finishes the
     * current one right after.
     */
    private void restartApp() {
        Intent intent = createIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs the clear-content command as a database batch through the shared RequestArbiter.
     */
    private void clearMailContent() {
        DatabaseCommandBatch.create(new ClearMailContentCmd(getApplication(), null))
                .execute(RequestArbiter.getInstance(getApplicationContext()));
    }

    /**
     * Sorts the profile list in MailboxProfile's natural order and returns true at the first
     * profile that is valid and has an account-manager entry of the same name. An empty list gives
     * false.
     */
    private boolean hasMoreValidProfiles() {
        List<MailboxProfile> accounts = dataManager.getProfileList();
        Collections.sort(accounts);
        LOG.d("hasMoreValidProfiles() after sort=" + accounts);
        AccountManagerWrapper accountManager;
        for (final MailboxProfile profile : accounts) {
            accountManager = Authenticator.getAccountManagerWrapper(getApplication());
            if (profile.isValid(authenticator)
                    && hasAuthorizedAccount(profile, accountManager)) {
                return true;
            }
        }
        return false;
    }

    /**
     * CollectionUtils.exists returns true when any account of the app's type has a name exactly
     * equal to the profile's login.
     */
    private boolean hasAuthorizedAccount(final MailboxProfile profile, AccountManagerWrapper accountManager) {

        List<Account> accounts = Arrays.asList(accountManager.getAccountsByType("com.my.mail"));

        return CollectionUtils.exists(accounts, new Predicate<Account>() {
            @Override
            public boolean evaluate(Account account) {
                return matchesLogin(account);
            }

            public boolean matchesLogin(final Account account) {
                return account.name.equals(profile.getLogin());
            }
        });
    }

    /**
     * Activates the first valid profile in sorted order and opens the main screen. Unlike
     * hasMoreValidProfiles it does not check for an account-manager entry, and if no profile is
     * valid nothing happens.
     */
    private void setNextAccount() {
        List<MailboxProfile> accounts = dataManager.getProfileList();
        Collections.sort(accounts);
        LOG.d("setNextAccount() accounts after sort() + " + accounts);
        for (MailboxProfile profile : accounts) {
            if (profile.isValid(authenticator)) {
                dataManager.setProfile(profile);
                LOG.d("setNextAccount() setting next: " + profile.getLogin());
                openMainScreen();
                return;
            }
        }
    }

    /**
     * Inner, non-static dialog that reaches the activity's logoutAndClear. setCancelable(false)
     * means only its two buttons can close it.
     */
    @SuppressLint("ValidFragment")
    private class NoProfilesDialogFragment extends DialogFragment {

        @SuppressLint("ValidFragment")
        public NoProfilesDialogFragment() {
            super();
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(getString(R.string.error));
            dialogBuilder.setMessage(getString(R.string.error_no_profiles_message));
            dialogBuilder.setPositiveButton(getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
                @Analytics
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reset runs before logging. If the fragment is no longer added, an
                    // AnalyticsContext is chosen, and the check below then skips the event.
                    logoutAndClear();

                    Context context = isAdded() ? getActivity() : new AnalyticsContext();

                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Action", String.valueOf("Continue"));

                    if (!(context instanceof AnalyticsContext)) {
                        AnalyticsLoggers.getLogger(context).logEvent("NoAccountInAccountManager_Action", params);
                    }
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Analytics
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel simply finishes the host activity, leaving the account state
                    // untouched.
                    getActivity().finish();

                    Context context = isAdded() ? getActivity() : new AnalyticsContext();

                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("Action", String.valueOf("Cancel"));

                    if (!(context instanceof AnalyticsContext)) {
                        AnalyticsLoggers.getLogger(context).logEvent("NoAccountInAccountManager_Action", params);
                    }
                }
            });
            // The dialog comes from the UI kit builder's getDialog.
            return dialogBuilder.create().getDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending loadRunnable so startSplashScreen cannot run on a destroyed activity.
        handler.removeCallbacks(loadRunnable);
    }

    /**
     * Relaunches the splash screen with the login and the logout action; on its first run
     * startSplashScreen then re-adds that account.
     */
    public static void startLogoutActivity(Context context, String login) {
        Intent intent = createIntent(context);
        intent.putExtra("account_login", login);
        intent.setAction("ru.pelraro.mailapp.ACTION_LOGOUT");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashScreenActivity.class);
    }

    /**
     * Verifies the profile for the given login through AuthAccess. If verifyProfile throws
     * AccessibilityException, the main screen is not opened and onEventComplete is not reached.
     */
    private static class CheckAccessEvent extends FragmentAccessEvent<AccessActivityFragment, EmptyHolder> {

        private static final long serialVersionUID = 4238563688110774995L;

        private final String mLogin;

        protected CheckAccessEvent(AccessActivityFragment owner, String login) {
            super(owner);
            mLogin = login;
        }

        @Override
        public void access(AccessCallBackHolder callbackHolder) throws AccessibilityException {
            BaseMailboxContext mailboxContext = new BaseMailboxContext(new MailboxProfile(mLogin));
            new AuthAccess(getAppContextOrThrow(), mailboxContext).verifyProfile();
            ((SplashScreenActivity) getOwnerOrThrow().getActivity()).openMainScreen();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull final AccessActivityFragment accessActivityFragment) {
            return new EmptyHolder();
        }
    }

    /**
     * Base for events that run a subclass's action through a ContentActionBuilder bound to the
     * callback holder and then complete. When access is granted later, the owner's access provider
     * executes the same event again.
     */
    private static abstract class AbstractPostResumeEvent extends FragmentAccessEvent<AccessActivityFragment, EmptyHolder> {

        private static final long serialVersionUID = 8837108892653391093L;

        protected AbstractPostResumeEvent(AccessActivityFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder callbackHolder) throws AccessibilityException {
            final AccessActivityFragment accessActivityFragment = getOwnerOrThrow();
            // prepareBuilder is a hook: subclasses may adjust the builder before the action is
            // handed to doAction.
            prepareBuilder(callbackHolder, getDataManagerOrThrow()).doAction(getAction(accessActivityFragment));
            onEventComplete();
        }

        protected ContentActionBuilder<?> prepareBuilder(AccessCallBackHolder callbackHolder, CommonDataManager dataManager) {
            return new ContentActionBuilder<>(dataManager.getContext(), dataManager).withAccessCallBack(callbackHolder);
        }

        /**
         * Access granted after a refusal (the data manager was not ready yet): the action runs now.
         */
        @Override
        protected void onAccess(@NonNull AccessActivityFragment owner) {
            super.onAccess(owner);
            owner.getAccessProvider().execute(this);
        }

        @NonNull
        protected abstract ThrowingRunnable getAction(AccessActivityFragment accessActivityFragment);

        @NonNull
        @Override
        protected EmptyHolder getCallHandler(@NonNull final AccessActivityFragment accessActivityFragment) {
            return new EmptyHolder();
        }

        /**
         * Returning false from onCancelled is the same for both subclasses, which also override it
         * to false.
         */
        @Override
        public boolean onCancelled() {
            return false;
        }

    }

    /**
     * Sent from startPostResumeAccess once the interstitial handshake completes; its action opens
     * the main screen.
     */
    private static class AuthPostResumeAccessEvent extends AbstractPostResumeEvent {

        private static final long serialVersionUID = 6950053165241164469L;

        protected AuthPostResumeAccessEvent(AccessActivityFragment accessActivityFragment) {
            super(accessActivityFragment);
        }

        @Override
        @NonNull
        protected ThrowingRunnable getAction(final AccessActivityFragment accessActivityFragment) {
            return new ThrowingRunnable() {
                @Override
                public void run() throws AccessibilityException {
                    ((SplashScreenActivity) accessActivityFragment.getActivity()).openMainScreen();
                }
            };
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    /**
     * Sent when configuration becomes ready. Its builder drops the authorized-access check, so the
     * action runs even before any account is authorized.
     */
    private static class PostResumeAccessEvent extends AbstractPostResumeEvent {

        private static final long serialVersionUID = 6950053165241164469L;

        protected PostResumeAccessEvent(AccessActivityFragment accessActivityFragment) {
            super(accessActivityFragment);
        }

        @Override
        protected ContentActionBuilder<?> prepareBuilder(AccessCallBackHolder callbackHolder, CommonDataManager dataManager) {
            return super.prepareBuilder(callbackHolder, dataManager).withoutAuthorizedAccessCheck();
        }

        @Override
        @NonNull
        protected ThrowingRunnable getAction(final AccessActivityFragment accessActivityFragment) {
            return new ThrowingRunnable() {
                @Override
                public void run() {
                    final SplashScreenActivity splashScreenActivity = (SplashScreenActivity) accessActivityFragment.getActivity();
                    setViewGone(splashScreenActivity, R.id.progress_bar);
                    setViewGone(splashScreenActivity, R.id.textView);
                    // The delay comes from the settings, and loadRunnable then runs
                    // startSplashScreen.
                    splashScreenActivity.handler.postDelayed(splashScreenActivity.loadRunnable, BaseSettingsActivity.getSplashScreenDelay(splashScreenActivity));
                }
            };
        }

        /**
         * A missing view is skipped instead of failing.
         */
        private void setViewGone(Activity activity, int id) {
            final View view = activity.findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    /**
     * Bridges configuration readiness to the activity. It sends the event and removes itself only
     * while the activity is still reachable and not finishing; otherwise it stays registered.
     */
    private static class WeakActivityHolder implements InitConfigurationRepoManager.ConfigurationReadyListener {

        private final WeakReference<SplashScreenActivity> activityRef;

        private WeakActivityHolder(SplashScreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReady() {
            final SplashScreenActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.sendAccessEvent(new PostResumeAccessEvent(activity.getAccessorFragment()));
                InitConfigurationRepoManager.getManager(activity.getApplicationContext()).removeListener(this);
            }
        }
    }

    /**
     * Prompt raised when the main profile is unauthorized and no other profile qualifies. Sign-in
     * refreshes the profile's credentials, while cancel starts add-account with no options.
     */
    private static class SwitchAccountEvent extends SetAccountEvent<SplashScreenActivity> {

        private static final long serialVersionUID = -8353169265988414299L;

        public SwitchAccountEvent(SplashScreenActivity activity, MailboxProfile profile) {
            super(activity, profile);
        }

        @Override
        public void onSignInButtonClick() {
            getActivity().updateCredentials(getLogin());
        }

        @Override
        public void onCancelButtonClick() {
            getActivity().superOnBackPressed();
        }
    }

}
