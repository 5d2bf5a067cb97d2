/*
 * Offers a returning user a quick way to sign in when the fragment resumes with network: first it
 * asks Google Play services for a saved credential (Smart Lock), and otherwise it shows a sliding
 * panel built from accounts on the device. Results come back through the credential callback or
 * onActivityResult into handleCredential and handleAccountResult. Those either send an
 * AUTHENTICATE message to the host, open an account picker, or finish the host with RESULT_OK.
 * suggestWasShown stops the flow after one suggestion and survives recreation. Two counters in
 * default SharedPreferences cap Smart Lock tries and panel showings at five each, and null
 * settings turn the whole feature off.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.EmptyContext;
import ru.pelraro.auth.util.AuthUtils;
import ru.pelraro.resources.R;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Abstract base: subclasses decide the settings. The host activity must implement SuggestHost, and
 * also MoveToRegistrationListener if a picker can return CANNOT_MATCH_DOMAIN with data. Otherwise
 * the casts in getSuggestHost and getLoginHost throw ClassCastException.
 */
@LogConfig(logLevel = Level.D, logTag = "LoginSuggestFragment")
public abstract class LoginSuggestFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {

    private static final Log log = Log.getLog(LoginSuggestFragment.class);

    /**
     * Built in onCreate, connected in resumeSuggest and disconnected in onStop, both only when
     * settings are non-null.
     */
    private GoogleApiClient apiClient;

    /**
     * Read once in onCreateView from getSuggestSettings. When null, onResume and onStop skip all
     * suggest work and the view only inflates.
     */
    private LoginSuggestSettings settings;

    /**
     * Set only when the attached context implements MessageHandler, and cleared on detach.
     * loginWithPassword is its only user.
     */
    private MessageHandler messageListener;

    private View suggestPanel;
    private View actionButton;
    private ImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Asks for credentials that include password logins, so a returned Credential may carry a
     * password that handleCredential can use directly.
     */
    private CredentialRequest credentialRequest;

    /**
     * Becomes true once any suggestion (panel, resolution dialog or credential) has been acted on.
     * resumeSuggest and onCredentialResult check it so the user is offered a sign-in at most once
     * per fragment, including after recreation through onSaveInstanceState.
     */
    private boolean suggestWasShown = false;

    /**
     * The close button only hides the panel. suggestWasShown stays true, so the panel does not
     * come back on the next resume.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackCloseAccountManager();
            hidePanel();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MessageHandler) {
            messageListener = (MessageHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        messageListener = null;
    }

    /**
     * May return null to disable suggestions. The value is kept for the life of the view.
     */
    @Nullable
    public abstract LoginSuggestSettings getSuggestSettings();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity as the context and this fragment for both connection callbacks; those
        // callbacks only log.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        credentialRequest = new CredentialRequest.Builder()
                .setSupportsPasswordLogin(true)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_suggest, container, false);

        suggestPanel = view.findViewById(R.id.suggest_panel);
        actionButton = view.findViewById(R.id.suggest_action);
        avatarView = (ImageView) view.findViewById(R.id.suggest_avatar);
        // Title and subtitle are looked up inside the panel, so the layout must nest them under
        // suggest_panel or these lookups return null.
        titleView = (TextView) suggestPanel.findViewById(R.id.suggest_title);
        subtitleView = (TextView) suggestPanel.findViewById(R.id.suggest_subtitle);
        suggestPanel.findViewById(R.id.suggest_close).setOnClickListener(closeClickListener);

        // The saved flag is restored only when settings exist. With null settings the flag is
        // never consulted, so its value does not matter.
        settings = getSuggestSettings();
        if (savedInstanceState != null && settings != null)
            suggestWasShown = savedInstanceState.getBoolean(SUGGEST_FRAGMENT_KEY_SUGGEST_WAS_SHOWN);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (settings != null)
            resumeSuggest();
    }

    /**
     * Runs on every resume. Every step past the network check depends on suggestWasShown still
     * being false. For example, with Smart Lock enabled and a stored try count of 3, the request
     * is sent. At a count of 5 the limit event is logged and the account-manager panel is tried
     * instead.
     */
    private void resumeSuggest() {
        log.d("onResume, settings= " + settings);

        Context context = getContext();
        // With no network nothing happens, not even the connect, and the next resume tries again.
        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
            apiClient.connect();
            if (!suggestWasShown) {
                if (settings.isSmartLockEnabled()) {
                    int smartLockTryCount = getSmartLockTryCount();
                    // Counts 0 to 4 allow a run, so at most five Smart Lock attempts are made
                    // across app launches.
                    boolean shouldRunSmartLock = smartLockTryCount < SUGGEST_FRAGMENT_SMART_LOCK_MAX_TRY_COUNT_MAX;
                    if (shouldRunSmartLock)
                        loadSmartLockCredential();
                    else {
                        trackSmartLockLimitExceeded();
                        checkAccountManager();
                    }
                } else
                    checkAccountManager();
            }
        }
    }

    /**
     * Each tracker follows the same pattern: when the fragment is not added, an EmptyContext
     * replaces the activity and the event is silently dropped, so these can be called late without
     * touching a detached activity.
     */
    @Analytics
    private void trackSmartLockLimitExceeded() {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("SmartLockLimitExceeded_State", params);
    }

    public void loadSmartLockCredential() {
        log.d("loadSmartLockCredential");
        // The request is sent right after connect() in resumeSuggest, without waiting for
        // onConnected.
        PendingResult<CredentialRequestResult> pendingResult = Auth.CredentialsApi.request(apiClient, credentialRequest);
        // The result, or a timeout status after 5 seconds, is delivered to onResult on this
        // fragment.
        pendingResult.setResultCallback(this, SUGGEST_FRAGMENT_SMART_LOCK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void onResult(@NonNull Result result) {
        // The cast holds because loadSmartLockCredential is the only place that registers this
        // fragment as a result callback.
        CredentialRequestResult credentialRequestResult = (CredentialRequestResult) result;
        onCredentialResult(credentialRequestResult);
    }

    @Override
    public void onConnected(Bundle bundle) {
        log.i("onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        log.w("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log.e("onConnectionFailed");
    }

    /**
     * Fallback path when Smart Lock is off, over its limit, or returned a non-resolvable status.
     * It does nothing visible if the account manager is disabled in settings.
     */
    private void checkAccountManager() {
        log.d("checkAccountManager,settings= " + settings);

        // Computed before the enabled check, so the account query runs even when the account
        // manager path is disabled.
        String[] accountsToSuggest = getAccountsToSuggest();
        String currentAccount = getSuggestHost().getCurrentAccount();

        if (settings.isAccountManagerEnabled()) {
            int accountManagerShowCount = getAccountManagerShowCount();
            // The count is only increased in showPanel, so five showings (counts 0 to 4) are
            // allowed. With zero candidates nothing is shown and the count stays put.
            boolean shouldShowAccountManager = accountManagerShowCount < SUGGEST_FRAGMENT_ACCOUNT_MANAGER_MAX_SHOW_COUNT;
            if (shouldShowAccountManager) {
                // Two or more accounts get a generic panel whose action opens a picker with all of
                // them; exactly one gets a panel naming that account.
                if (accountsToSuggest.length > 1) {
                    showAccountsPanel(accountsToSuggest, currentAccount);
                    log.d("many account from account manager");
                    trackCheckAccountManagerResult("many");
                } else if (accountsToSuggest.length == 1) {
                    showSingleAccountPanel(accountsToSuggest[0], currentAccount);
                    log.d("one account from account manager");
                    trackCheckAccountManagerResult("one");
                } else {
                    log.d("empty account from account manager");
                    trackCheckAccountManagerResult("none");
                }
            } else
                trackAccountManagerLimitExceeded();
        }
    }

    @Analytics
    private void trackCheckAccountManagerResult(String result) {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("accounts", String.valueOf(result));
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("CheckAccountManager_Result", params);
    }

    @Analytics
    private void trackAccountManagerLimitExceeded() {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("AccountManagerLimitExceeded_State", params);
    }

    /**
     * Shows the generic multi-account panel, with the title allowed two lines, the subtitle hidden
     * and the host's default avatar. It then logs a view event with Single=0 and the current
     * account.
     */
    @Analytics
    private void showAccountsPanel(String[] accountsToSuggest, String currentAccount) {
        String titleText = getString(R.string.suggest_many_accounts_title);
        titleView.setText(titleText);
        titleView.setMaxLines(2);
        subtitleView.setVisibility(View.GONE);
        getSuggestHost().setAvatarImage(avatarView, getResources().getDimensionPixelSize(R.dimen.suggest_avatar_size));
        showPanel(new AccountPanelClickListener(accountsToSuggest));
        // Set after showPanel so any later Smart Lock result arriving in onCredentialResult is
        // ignored.
        suggestWasShown = true;

        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Single", "0");
        params.put("From", String.valueOf(currentAccount));
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("AccountManager_Panel_View", params);
    }

    /**
     * Shows the single-account variant, with the email as subtitle and the host loading that
     * account's avatar.
     */
    @Analytics
    private void showSingleAccountPanel(String accountToSuggest, String currentAccount) {
        String titleText = getString(R.string.suggest_one_account_title);
        titleView.setText(titleText);
        titleView.setMaxLines(1);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(accountToSuggest);
        getSuggestHost().loadAvatarImage(avatarView, accountToSuggest, getResources().getDimensionPixelSize(R.dimen.suggest_avatar_size));
        showPanel(new AccountPanelClickListener(new String[]{accountToSuggest}));
        suggestWasShown = true;

        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Single", "1");
        // The evaluator produces the Domain value, and its shouldAbort answer can suppress the
        // event entirely. The same pairing appears in loginWithPassword and trackAccountAction.
        Authenticator.DomainEvaluator evaluator = new Authenticator.DomainEvaluator();
        params.put("Domain", String.valueOf(evaluator.evaluate(accountToSuggest)));
        boolean abortLogging = evaluator.shouldAbort();
        params.put("From", String.valueOf(currentAccount));
        if (!(context instanceof EmptyContext) && !abortLogging)
            AnalyticsLogger.getInstance(context).logEvent("AccountManager_Panel_View", params);
    }

    /**
     * Action button handler for both panel variants. It carries the exact account list that was
     * shown, so the picker offers the same choices.
     */
    private class AccountPanelClickListener extends DismissClickListener {
        private final String[] accounts;

        private AccountPanelClickListener(String[] accounts) {
            this.accounts = accounts;
        }

        @Analytics
        @Override
        public void onClick(View v) {
            // Hides the panel first, which also removes this listener from the button, so a second
            // tap cannot open a second picker.
            super.onClick(v);
            // Tags the host activity's own intent, separate from the result intent that
            // putSourceExtra tags later.
            getActivity().getIntent().putExtra("from", "AccountManager");
            // Started from the fragment, so the result comes back to this onActivityResult under
            // request code 3468.
            pickAccount(accounts, SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE);

            ContextWrapper context;
            if (isAdded())
                context = getActivity();
            else
                context = new EmptyContext();
            Map<String, String> params = new LinkedHashMap<>();
            if (!(context instanceof EmptyContext))
                AnalyticsLogger.getInstance(context).logEvent("AccountManager_Panel_View_Click_Action", params);
        }
    }

    private SuggestHost getSuggestHost() {
        return (SuggestHost) getActivity();
    }

    private MoveToRegistrationListener getLoginHost() {
        return (MoveToRegistrationListener) getActivity();
    }

    private String[] getAccountsToSuggest() {
        List<String> accountsToSuggest = new ArrayList<>();
        List<String> allowedDomains = settings.getDomainsForSignInSuggests();
        List<String> allowedAccountManagerTypes = settings.getAccountManagerTypesForSignInSuggests();
        // Reads every account from the system AccountManager with the application context,
        // whatever its type.
        for (Account account : AccountManager.get(getActivity().getApplicationContext()).getAccounts()) {
            String accountEmail = account.name;
            boolean isEmail = LoginScreenFragment.isEmail(accountEmail);
            // With a non-empty domain list, non-email names already fail here. With no list they
            // still fail in the final check below, because isEmail is required there as well.
            boolean isAllowedDomain = allowedDomains != null && !allowedDomains.isEmpty()
                    ? (isEmail && allowedDomains.contains(AuthUtils.extractDomain(accountEmail)))
                    : true;
            boolean isAllowedType = allowedAccountManagerTypes != null && !allowedAccountManagerTypes.isEmpty()
                    ? allowedAccountManagerTypes.contains(account.type)
                    : true;
            // Calls into LoginScreenFragment once per account, using the domain the host reports.
            boolean isAuthorized = isAccountAuthorized(accountEmail);
            if (isEmail && isAllowedDomain && isAllowedType && !isAuthorized) {
                accountsToSuggest.add(accountEmail);
            }
        }
        return accountsToSuggest.toArray(new String[accountsToSuggest.size()]);
    }

    private boolean isAccountAuthorized(String email) {
        return LoginScreenFragment.isAlreadyLoggedIn(
                getActivity(),
                email,
                getSuggestHost().getDomain()
        );
    }

    /**
     * Acts only if nothing was suggested yet and the fragment is resumed, so a result that arrives
     * after pausing, or after the panel appeared, is dropped.
     */
    public void onCredentialResult(@NonNull CredentialRequestResult result) {
        // On success the flag is set before the authorization check, so a credential for an
        // already logged-in account ends the flow without any fallback panel.
        if (!suggestWasShown && isResumed())
            if (result.getStatus().isSuccess()) {
                suggestWasShown = true;
                Credential credential = result.getCredential();
                String credentialEmail = credential.getId();
                if (!isAccountAuthorized(credentialEmail)) {
                    // A try is counted only when the credential is actually used.
                    incrementSmartLockTryCount();
                    handleCredential(credential);
                }
            } else
                handleStatus(result.getStatus());
    }

    /**
     * Every panel showing goes through here, which is what makes the show counter count real
     * displays.
     */
    private void showPanel(final View.OnClickListener listener) {
        incrementAccountManagerShowCount();
        actionButton.setOnClickListener(listener);
        // The animation waits for the next pre-draw, when the panel has been measured. It starts
        // shifted down by its own height and slides to 0 while fading in over 200 ms.
        suggestPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the animation runs once; returning true lets the frame draw.
                suggestPanel.getViewTreeObserver().removeOnPreDrawListener(this);
                suggestPanel.setTranslationY(suggestPanel.getMeasuredHeight());
                suggestPanel.animate().alpha(1).translationY(0).setDuration(200);
                return true;
            }
        });
    }

    /**
     * Base for panel action handlers; subclasses call super so the panel hides before they act.
     */
    private class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hidePanel();
        }
    }

    /**
     * Reverse of showPanel: it fades out and slides down by the measured height on the next
     * pre-draw.
     */
    private void hidePanel() {
        // Clearing and disabling the button stops stray taps during and after the hide animation.
        actionButton.setOnClickListener(null);
        actionButton.setClickable(false);
        suggestPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                suggestPanel.getViewTreeObserver().removeOnPreDrawListener(this);
                suggestPanel.animate().alpha(0).translationY(suggestPanel.getMeasuredHeight()).setDuration(200);
                return true;
            }
        });
    }

    /**
     * Protected so subclasses can supply extra data; the base passes a null Bundle.
     */
    protected Authenticator.Type getAuthType(String login) {
        return Authenticator.getAccountType(login, (Bundle) null);
    }

    /**
     * A valid email with a password and the DEFAULT type signs in immediately. A valid email
     * without a password, or with another type, opens the picker limited to that one account under
     * request code 3469. An id that fails the email pattern only shows a toast.
     */
    private void handleCredential(Credential credential) {
        String email = credential.getId();
        if (isValidEmail(email)) {
            Authenticator.Type type = getAuthType(email);
            String password = credential.getPassword();
            if (password != null && type == Authenticator.Type.DEFAULT) {
                trackSmartLockResult("OneAccountWithPassword");
                loginWithPassword(email, credential, type);
            } else {
                trackSmartLockResult("OneAccountWithoutPassword");
                pickAccount(new String[]{email}, SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE_FROM_SMART_LOCK);
            }
        } else
            showToast(getString(R.string.smart_lock_invalid_login), false);
    }

    protected void showToast(String text, boolean isLong) {
        Toast.makeText(getActivity(), text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Packs the account, password and type into a Bundle with a nested extra_bundle marking the
     * SmartLock source. It hands this to the host as an AUTHENTICATE message, so messageListener
     * must have been set in onAttach.
     */
    @Analytics
    private void loginWithPassword(String email, Credential credential, Authenticator.Type type) {
        Bundle data = new Bundle();
        data.putString("authAccount", email);
        data.putString("password", credential.getPassword());
        data.putString("mailru_accountType", type.toString());
        Bundle extraBundle = new Bundle();
        extraBundle.putString("from", "SmartLock");
        data.putBundle("extra_bundle", extraBundle);
        messageListener.onMessageHandle(new Message(Message.Id.AUTHENTICATE, data));

        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Login");
        params.put("Success", "true");
        Authenticator.DomainEvaluator evaluator = new Authenticator.DomainEvaluator();
        params.put("Domain", String.valueOf(evaluator.evaluate(email)));
        boolean abortLogging = evaluator.shouldAbort();
        if (!(context instanceof EmptyContext) && !abortLogging)
            AnalyticsLogger.getInstance(context).logEvent("SmartLock_Action", params);
    }

    /**
     * Uses a full-string match, so an id with extra text around an address is rejected.
     */
    private boolean isValidEmail(String value) {
        return Authenticator.Validator.EMAIL_PATTERN.matcher(value).matches();
    }

    /**
     * An implicit intent whose action comes from a string resource, with the candidate accounts in
     * the accounts extra. The request code tells onActivityResult which flow started it.
     */
    private void pickAccount(String[] accounts, int requestCode) {
        Intent intent = new Intent(getString(R.string.action_pick_account));
        intent.putExtra("accounts", accounts);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Preference keys for the two persistent counters. Both live in the default SharedPreferences,
     * so they last across launches and are shared by every instance.
     */
    private static final String SUGGEST_FRAGMENT_SMART_LOCK_TRY_COUNT = "smart_lock_try_count";
    private static final String SUGGEST_FRAGMENT_ACCOUNT_MANAGER_SHOW_TIME = "account_manager_show_time";

    /**
     * The three request codes must stay distinct and match the cases in onActivityResult,
     * putSourceExtra and isSuggestRequestCode.
     */
    private static final int SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE = 3468;
    private static final int SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE_FROM_SMART_LOCK = 3469;
    private static final int SUGGEST_FRAGMENT_RESOLVE_HINT_REQUEST_CODE = 3467;

    /**
     * Both limits are compared with <, so each allows exactly five increments before the path
     * stops.
     */
    private static final int SUGGEST_FRAGMENT_ACCOUNT_MANAGER_MAX_SHOW_COUNT = 5;
    public static final int SUGGEST_FRAGMENT_SMART_LOCK_MAX_TRY_COUNT_MAX = 5;

    /**
     * Wait limit for the credential request callback set in loadSmartLockCredential.
     */
    private static final int SUGGEST_FRAGMENT_SMART_LOCK_TIMEOUT_SECONDS = 5;
    /**
     * Bundle key for suggestWasShown; public so it can be read or set outside this class.
     */
    public static final String SUGGEST_FRAGMENT_KEY_SUGGEST_WAS_SHOWN = "suggest_was_shown";

    // Result code returned by the account picker when the account's domain can't be matched
    private static final int CANNOT_MATCH_DOMAIN = 14;

    private int getSmartLockTryCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int smartLockTryCount = sharedPreferences.getInt(SUGGEST_FRAGMENT_SMART_LOCK_TRY_COUNT, 0);
        log.d("getSmartLockTryCount = " + smartLockTryCount);
        return smartLockTryCount;
    }

    /**
     * Read then write, using apply, so the new value is stored asynchronously. Two increments in
     * quick succession both read the value through SharedPreferences, which returns the in-memory
     * copy.
     */
    private void incrementSmartLockTryCount() {
        int smartLockTryCount = getSmartLockTryCount();
        log.d("incrementSmartLockTryCount , from " + smartLockTryCount + " to " + (smartLockTryCount + 1));
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt(SUGGEST_FRAGMENT_SMART_LOCK_TRY_COUNT, smartLockTryCount + 1)
                .apply();
    }

    private int getAccountManagerShowCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int accountManagerSuggestShowCount = sharedPreferences.getInt(SUGGEST_FRAGMENT_ACCOUNT_MANAGER_SHOW_TIME, 0);
        log.d("getAccountManagerSuggestShowCount , " + accountManagerSuggestShowCount);
        return accountManagerSuggestShowCount;
    }

    private void incrementAccountManagerShowCount() {
        int accountManagerSuggestShowCount = getAccountManagerShowCount();
        log.d("incrementAccountManagerSuggestShowCount , from " + accountManagerSuggestShowCount + " to " + (accountManagerSuggestShowCount + 1));
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt(SUGGEST_FRAGMENT_ACCOUNT_MANAGER_SHOW_TIME, accountManagerSuggestShowCount + 1)
                .apply();
    }

    /**
     * Protected so subclasses can change the reaction to a failed credential request. Here only
     * RESOLUTION_REQUIRED leads to the system dialog.
     */
    protected void handleStatus(Status status) {
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            suggestWasShown = true;
            trackSmartLockResult("ResolutionRequired");
            resolveSmartLock(status);
        } else {
            // Every other status, including the timeout from loadSmartLockCredential, falls back
            // to the account-manager panel. A status code of 4 is additionally tracked as
            // NoSavedAccounts.
            checkAccountManager();
            if (status.getStatusCode() == 4)
                trackSmartLockResult("NoSavedAccounts");
            log.e("STATUS: Unsuccessful credential request.");
        }
    }

    /**
     * Counts the resolution as a Smart Lock try before showing the dialog, so repeated dismissals
     * still use up the five-try limit.
     */
    @Analytics
    private void resolveSmartLock(Status status) {
        incrementSmartLockTryCount();
        try {
            // Started on the activity, not the fragment, so the result with code 3467 arrives at
            // the activity's onActivityResult. Hosts can forward it here using
            // isSuggestRequestCode.
            status.startResolutionForResult(getActivity(), SUGGEST_FRAGMENT_RESOLVE_HINT_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            log.e("STATUS: Failed to send resolution.", e);
        }

        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("SmartLock_Dialogue_View", params);
    }

    /**
     * Tags the returned intent with its source first. A CANNOT_MATCH_DOMAIN result with data then
     * goes straight to registration for any request code, before the per-flow handlers run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        putSourceExtra(requestCode, data);

        if (resultCode == CANNOT_MATCH_DOMAIN && data != null) {
            getLoginHost().moveToRegistration(data);
            return;
        }
        // Codes not owned by this fragment are passed to super unchanged.
        switch (requestCode) {
            case SUGGEST_FRAGMENT_RESOLVE_HINT_REQUEST_CODE:
                handleCredentialRead(resultCode, data);
                break;
            case SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE_FROM_SMART_LOCK:
                handleAccountResult(resultCode, data, "SmartLock_Action");

                break;
            case SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE:
                handleAccountResult(resultCode, data, "AccountManager_Action");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Adds a from extra (SmartLock or AccountManager) to the result intent that later reaches
     * moveToRegistration. A null intent or an unknown code is left alone.
     */
    private void putSourceExtra(int requestCode, Intent intent) {
        if (intent == null)
            return;
        switch (requestCode) {
            case SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE_FROM_SMART_LOCK:
            case SUGGEST_FRAGMENT_RESOLVE_HINT_REQUEST_CODE:
                intent.putExtra("from", "SmartLock");
                break;
            case SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE:
                intent.putExtra("from", "AccountManager");
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SUGGEST_FRAGMENT_KEY_SUGGEST_WAS_SHOWN, suggestWasShown);
    }

    /**
     * Here source is the prefix of the event name, so AccountManager_Action becomes the event
     * AccountManager_Action_Action. A successful pick finishes the host with RESULT_OK before
     * tracking. The tracking happens only when the picker returned a selected_account extra.
     */
    private void handleAccountResult(int result, Intent data, String source) {
        if (result == Activity.RESULT_OK || result == CANNOT_MATCH_DOMAIN) {
            FragmentActivity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        String accountName = data == null ? null : data.getStringExtra("selected_account");
        if (accountName != null) {
            boolean success = result == Activity.RESULT_OK || result == CANNOT_MATCH_DOMAIN;
            trackAccountAction(source, accountName, success);
        }
    }

    /**
     * Result strings passed in are ResolutionRequired, NoSavedAccounts, OneAccountWithPassword and
     * OneAccountWithoutPassword.
     */
    @Analytics
    private void trackSmartLockResult(String result) {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", String.valueOf(result));
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("SmartLock_Result", params);
    }

    @Analytics
    private void trackCloseSmartLock() {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("CloseSmartLock_Action", params);
    }

    @Analytics
    private void trackCloseAccountManager() {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof EmptyContext))
            AnalyticsLogger.getInstance(context).logEvent("CloseAccountManager_Action", params);
    }

    @Analytics
    private void trackAccountAction(String source, String accountName, boolean success) {
        ContextWrapper context;
        if (isAdded())
            context = getActivity();
        else
            context = new EmptyContext();
        String eventName = new StringBuffer().append(source).append("_Action").toString();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Login");
        Authenticator.DomainEvaluator evaluator = new Authenticator.DomainEvaluator();
        params.put("Domain", String.valueOf(evaluator.evaluate(accountName)));
        boolean abortLogging = evaluator.shouldAbort();
        params.put("Success", String.valueOf(success));
        if (!(context instanceof EmptyContext) && !abortLogging)
            AnalyticsLogger.getInstance(context).logEvent(eventName, params);
    }

    /**
     * Reads the chosen Credential from the standard Play services extra key and reuses
     * handleCredential. A cancel or missing intent is logged as the user closing the dialog.
     */
    private void handleCredentialRead(int resultCode, Intent intent) {
        if ((resultCode == Activity.RESULT_OK || resultCode == CANNOT_MATCH_DOMAIN) && intent != null) {
            Credential credential = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
            handleCredential(credential);
        } else {
            trackCloseSmartLock();
            log.e("Credential Read onActivityResult: NOT OK");
        }
    }

    /**
     * Runs whenever settings exist, even if resumeSuggest skipped connect for lack of network.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (settings != null)
            apiClient.disconnect();
    }

    /**
     * Lets a host activity recognise results meant for this fragment, notably the resolution
     * result that startResolutionForResult delivers to the activity.
     */
    public static boolean isSuggestRequestCode(int requestCode) {
        switch (requestCode) {
            case SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE:
            case SUGGEST_FRAGMENT_RESOLVE_HINT_REQUEST_CODE:
            case SUGGEST_FRAGMENT_PICK_ACCOUNT_REQUEST_CODE_FROM_SMART_LOCK:
                return true;
            default:
                return false;
        }
    }

    /**
     * Implemented by the host activity: it supplies the current account and domain and draws
     * avatars for the panel.
     */
    public interface SuggestHost {

        String getCurrentAccount();

        void setAvatarImage(ImageView avatarImage, int size);

        void loadAvatarImage(ImageView avatarImage, String dummyEmail, int dimensionPixelSize);

        String getDomain();
    }

    public interface SettingsProvider {

        LoginSuggestSettings getSettings();
    }

    /**
     * Serializable so implementations can be stored in a Bundle or intent extra. Null or empty
     * lists disable the matching filter in getAccountsToSuggest.
     */
    public interface LoginSuggestSettings extends Serializable {

        boolean isSmartLockEnabled();

        boolean isAccountManagerEnabled();

        List<String> getDomainsForSignInSuggests();

        List<String> getAccountManagerTypesForSignInSuggests();
    }
}
