/*
 * Drives a login that the account manager starts. onCreate picks the first screen, and the screens
 * send AUTHENTICATE or START_LOGIN_SCREEN messages through onMessageHandle. authenticate routes
 * each request to an SMS, second-step, code or IMAP-check path, and each path ends on the main
 * thread in onSmsCodeResult, onAuthorizeResult or onResult. Those either report back to the
 * current LoginScreenFragment or store the account and call completeLogin. mAuthData keeps the
 * last request across recreation so later steps can reread its extras, and finish answers the
 * AccountAuthenticatorResponse exactly once.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.my.mail.R;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.AuthorizeSecStepRequest;
import ru.pelraro.auth.request.BaseAuthorizeRequest;
import ru.pelraro.auth.request.CgiAuthCommand;
import ru.pelraro.auth.request.DefaultAuthRequest;
import ru.pelraro.auth.request.ProgressAuthCommand;
import ru.pelraro.auth.request.ProgressStep;
import ru.pelraro.auth.request.SendSmsCode;
import ru.pelraro.auth.webview.OAuthWebViewFragment;
import ru.pelraro.data.cmd.imap.ImapCredentialsCheckTask;
import ru.pelraro.data.cmd.server.AuthCommandStatus;
import ru.pelraro.data.cmd.server.UpdateSessionWithProfileCommands;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.registration.Statistic;
import ru.pelraro.ui.TutorialFragment;
import ru.pelraro.util.log.Log;

/**
 * The login screen that the Authenticator opens: it shows the login form of the chosen mail
 * service, runs the authentication that the form asks for (password, second step by code, SMS
 * code) against the auth host, puts the account into the account manager and hands the result
 * back to the account manager request that opened it.
 */
public class LoginActivity extends BaseToolbarActivity implements MessageHandler, LoginActivityHost, AuthResultListener {

    private static final Log LOG = Log.getLog(LoginActivity.class);

    public static final String EXTRA_EMAIL_SERVICE_TYPE = "EMAIL_SERVICE_TYPE";

    /**
     * Bundle key under which mAuthData survives recreation of the activity.
     */
    private static final String KEY_AUTH_DATA = "auth_data";

    /**
     * The request code of the registration that ServiceChooserFragment.startRegistration opens.
     */
    private static final int REQUEST_CODE_REGISTRATION = 3466;

    /**
     * The account manager's pending request; nulled after its single answer in finish, so it is
     * never answered twice.
     */
    private AccountAuthenticatorResponse mResponse;
    /**
     * Set before finish by every successful path; still null at finish means the request is
     * reported as canceled.
     */
    private Bundle mResult;
    /**
     * The data of the last AUTHENTICATE message; null until the first one, and restored from saved
     * state.
     */
    private Bundle mAuthData;

    public static Intent createLoginIntent(String mailService, String packageName) {
        // The service name added here is what showLoginScreen and isServiceChooserFirst read back.
        return Authenticator.getLoginIntent(packageName).putExtra(EXTRA_EMAIL_SERVICE_TYPE, mailService);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mResponse != null) {
            // Tells the waiting account manager caller that this activity has taken over the
            // request.
            mResponse.onRequestContinued();
        }
        // The first screen is added only on a fresh start; after recreation the fragment manager
        // restores the screens, and a new replace would discard the restored one.
        if (savedInstanceState == null) {
            showLoginScreen();
        } else {
            mAuthData = savedInstanceState.getBundle(KEY_AUTH_DATA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no authentication has run yet, and onCreate then reads back null.
        outState.putBundle(KEY_AUTH_DATA, mAuthData);
    }

    /**
     * The login form of the own service (by name: the activity does not need it built).
     */
    private static final String MAIL_LOGIN_SCREEN = "ru.pelraro.ui.auth.MailLoginScreenFragment";

    /**
     * Shows the first login screen: the OAuth page or the login form that the intent names a service for;
     * without one, the chooser of the services, whose choice opens that service's screen above it.
     */
    protected void showLoginScreen() {
        if (isServiceChooserFirst()) {
            showFragment(new ServiceChooserFragment(), false);
            return;
        }
        Bundle oauthParams = OAuthWebViewFragment.getOAuthParams(this, getIntent().getExtras());
        showFragment(oauthParams != null ? OAuthWebViewFragment.create(oauthParams) : createLoginScreen(MAIL_LOGIN_SCREEN), false);
    }

    /**
     * True when the first screen is the chooser: the intent names no service.
     */
    protected boolean isServiceChooserFirst() {
        // Uses the same getOAuthParams check as showLoginScreen, so OAuth parameters win over a
        // service name, and a service name alone opens MAIL_LOGIN_SCREEN.
        return OAuthWebViewFragment.getOAuthParams(this, getIntent().getExtras()) == null
                && getIntent().getStringExtra(EXTRA_EMAIL_SERVICE_TYPE) == null;
    }

    /**
     * A login screen with the extras of the intent as its arguments.
     */
    protected Fragment createLoginScreen(String fragmentClass) {
        // Copies the extras into a new Bundle, so startLoginScreen can add
        // EXTRA_EMAIL_SERVICE_TYPE without changing the intent; a screen always gets a non-null
        // argument bundle, which startLoginScreen relies on.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        return Fragment.instantiate(this, fragmentClass, args);
    }

    /**
     * Puts the fragment in place of the current one, on the back stack when asked.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        LOG.d("showFragment " + fragment.getClass().getSimpleName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            // On the back stack, back returns to the previous screen instead of leaving the
            // activity.
            transaction.addToBackStack(null);
        }
        // The transaction runs asynchronously, so findFragmentById can still return the old screen
        // until it has run.
        transaction.commit();
    }

    /**
     * The result handed to the account manager when the screen closes.
     */
    public void setAccountAuthenticatorResult(Bundle result) {
        mResult = result;
    }

    @Override
    public Bundle getAuthData() {
        return mAuthData;
    }

    @Override
    public void finish() {
        if (mResponse != null) {
            // A stored result is delivered; with none the caller receives ERROR_CODE_CANCELED, as
            // after back or a failed login.
            if (mResult != null) {
                mResponse.onResult(mResult);
            } else {
                mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mResponse = null;
        }
        super.finish();
    }

    @Override
    public void onMessageHandle(Message message) {
        LOG.d("onMessageHandle " + message.getId());
        // Only AUTHENTICATE and START_LOGIN_SCREEN are acted on here; any other message is left to
        // MessageCallbackAdapter.
        message.dispatch(new MessageCallbackAdapter() {
            @Override
            public void onAuthenticate(Message m) {
                authenticate(m.getData());
            }

            @Override
            public void onStartLoginScreen(Message m) {
                startLoginScreen((EmailServiceResources.MailServiceResources) m.getObject());
            }
        });
    }

    /**
     * Opens the login screen of the chosen service: for the own service the tutorial, whose last page
     * asks for the phone login; the Microsoft one for Outlook, Hotmail and Live; the common one for the
     * others.
     */
    private void startLoginScreen(EmailServiceResources.MailServiceResources service) {
        String fragmentClass;
        switch (service) {
            case MYCOM:
                // The first MYCOM choice puts the tutorial on the back stack; a MYCOM request made
                // while the tutorial is on screen opens SmsLoginFragment instead.
                if (!(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TutorialFragment)) {
                    showFragment(new TutorialFragment(), true);
                    return;
                }
                fragmentClass = "ru.pelraro.ui.auth.SmsLoginFragment";
                break;
            case OUTLOOK:
            case HOTMAIL:
            case LIVE:
            case OUTLOOK_DIRECT:
            case HOTMAIL_DIRECT:
            case LIVE_DIRECT:
                fragmentClass = "ru.pelraro.ui.auth.OutlookAuth";
                break;
            default:
                fragmentClass = MAIL_LOGIN_SCREEN;
                break;
        }
        Fragment fragment = createLoginScreen(fragmentClass);
        // Overrides any service name copied from the intent extras, so the screen shows the chosen
        // service.
        fragment.getArguments().putString(EXTRA_EMAIL_SERVICE_TYPE, service.getService());
        showFragment(fragment, true);
    }

    private LoginScreenFragment getLoginScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Null when the current fragment is not a LoginScreenFragment or no transaction has run
        // yet; every caller skips its screen update then.
        return fragment instanceof LoginScreenFragment ? (LoginScreenFragment) fragment : null;
    }

    private RequestConfig createAuthHostProvider() {
        return AuthorizeRequestCommand.createAuthHostProvider(this);
    }

    /**
     * Runs what an AUTHENTICATE message asks for.
     */
    private void authenticate(Bundle data) {
        // Stored before any branch, so askSecondStepCode and onAuthorized can reread this request
        // later, even after recreation.
        mAuthData = data;
        String login = data.getString("authAccount");
        String password = data.getString("password");
        Bundle extra = data.getBundle("extra_bundle");
        if (extra == null) {
            extra = new Bundle();
        }
        Authenticator.Type type = Authenticator.getAccountType(login, data);
        // An SMS-type login with a phone takes priority over the token and code branches below.
        if (type == Authenticator.Type.SMS && extra.getString("sms_phone") != null) {
            String phone = extra.getString("sms_phone");
            // No password means a code is to be sent to the phone; with a password, that field
            // carries the received SMS code, which is exchanged for a login.
            if (password == null) {
                requestSmsCode(phone, extra.getBoolean("request_call"));
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("sms_code", password);
                // The phone stands as the login and no password is kept; onAuthorized later swaps
                // it for the mailbox the server names.
                runAuthorize(phone, null, new CgiAuthCommand(this, phone, params, createAuthHostProvider()));
            }
        } else if (extra.getString("second_step_token") != null) {
            Map<String, String> params = new HashMap<>();
            params.put("token", extra.getString("second_step_token"));
            if (password != null) {
                // The code that the login screen took for the token.
                params.put("code", password);
            }
            runAuthorize(login, null, new AuthorizeSecStepRequest(this, login, params, createAuthHostProvider()));
        } else if (extra.getBoolean("code_auth")) {
            Map<String, String> params = new HashMap<>();
            params.put("auth_type", "code");
            runAuthorize(login, null, new CgiAuthCommand(this, login, params, createAuthHostProvider()));
        } else {
            // A mailbox of a provider whose IMAP and SMTP servers the configuration names signs in there (onResult).
            new ImapCredentialsCheckTask(this, type, login, password, this, extra).execute();
        }
    }

    /**
     * The result of the IMAP credentials check: a mailbox of no such provider (or of one that signs in by
     * OAuth) signs in with the auth host.
     */
    @Override
    public void onResult(Bundle result) {
        String login = result.getString(AccountManager.KEY_ACCOUNT_NAME);
        // Login and password are read from the check result itself, and the fallback branch reuses
        // them for DefaultAuthRequest.
        String password = result.getString(AccountManager.KEY_PASSWORD);
        String checkResult = result.getString("extra_check_result");
        if ("check_result_ok".equals(checkResult)) {
            Bundle authResult = addImapAccount(this, result);
            completeLogin(login, authResult);
        } else if ("check_result_invalid_credentials".equals(checkResult)) {
            LoginScreenFragment screen = getLoginScreen();
            if (screen != null) {
                screen.showAuthFailedError();
            }
        } else if ("check_result_error".equals(checkResult)) {
            onAuthError(getString(R.string.network_error));
        } else if ("check_result_oauth_domain".equals(checkResult)) {
            // A mailbox at Google or Microsoft signs in on its provider's page.
            onAuthError(null);
            // Only a GOOGLE domain maps to the GOOGLE provider; every other login in this branch,
            // OTHER included, opens the OUTLOOK page.
            ProviderAuthApp provider = EmailServiceResources.MailServiceResources.fromAccount(login)
                    == EmailServiceResources.MailServiceResources.GOOGLE ? ProviderAuthApp.GOOGLE : ProviderAuthApp.OUTLOOK;
            showFragment(OAuthWebViewFragment.create(provider.createParams(this, login)), true);
        } else {
            // Any other or missing check result falls back to a password login against the auth
            // host.
            runAuthorize(login, password, new DefaultAuthRequest(this, createAuthHostProvider(), login, password));
        }
    }

    private void requestSmsCode(String phone, boolean requestCall) {
        // The request runs in the background and reports on the main thread, so onSmsCodeResult
        // can touch the fragments directly.
        new SendSmsCode(this, createAuthHostProvider(), phone, requestCall)
                .execute(CommandExecutors.backgroundExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        onSmsCodeResult(status);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        onAuthError(getString(R.string.network_error));
                    }
                });
    }

    private void onSmsCodeResult(CommandStatus<?> status) {
        LoginScreenFragment screen = getLoginScreen();
        // The screen may have been replaced while the request ran, and the answer is then dropped.
        if (screen == null) {
            return;
        }
        if (status instanceof CommandStatus.OK) {
            screen.onMessageHandle(new Message(Message.Id.SMS_CODE_SENT, (Bundle) status.getData()));
        } else if (status instanceof AuthCommandStatus.ERROR_RATE_LIMIT) {
            AuthCommandStatus.ERROR_RATE_LIMIT limit = (AuthCommandStatus.ERROR_RATE_LIMIT) status;
            Bundle bundle = limit.getData().toBundle();
            // Merges the limit's code info into the error data; putAll lets code-info keys
            // overwrite data keys of the same name.
            bundle.putAll(limit.getRateLimit().getCodeInfo());
            screen.onMessageHandle(new Message(Message.Id.SMS_CODE_ERROR, bundle));
        } else if (status instanceof AuthCommandStatus.SEND_SMS_ERROR) {
            SendSmsCode.SendSmsError error = ((AuthCommandStatus.SEND_SMS_ERROR) status).getData();
            screen.onMessageHandle(new Message(Message.Id.SMS_CODE_ERROR, error.toBundle()));
        } else {
            // Any other status is shown as a network error.
            screen.onAuthError(getString(R.string.network_error));
        }
    }

    /**
     * Runs an authorize command with the progress steps shown on the login screen.
     */
    private void runAuthorize(final String login, final String password, AuthorizeRequestCommand command) {
        // Wraps a plain authorize command so both kinds share the same progress and result
        // handling below.
        runAuthorize(login, password, new BaseAuthorizeRequest<>(this, command));
    }

    private void runAuthorize(final String login, final String password, ProgressAuthCommand request) {
        request.addObserver(new ProgressListener<ProgressStep>() {
            @Override
            public void updateProgress(final ProgressStep step) {
                // Each step is posted to the main thread before the fragment is touched, whatever
                // thread reported it.
                Dispatchers.mainThreadExecutor().post(new Runnable() {
                    @Override
                    public void run() {
                        LoginScreenFragment screen = getLoginScreen();
                        if (screen != null) {
                            screen.showProgressStep(getString(step.getStrRes()));
                        }
                    }
                });
            }
        });
        request.execute(CommandExecutors.backgroundExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<Object>() {
                    @Override
                    public void onDone(Object result) {
                        // onAuthorizeResult dispatches on the concrete status class, so the result
                        // has to be a CommandStatus.
                        onAuthorizeResult(login, password, (CommandStatus<?>) result);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e("Authorization failed", e);
                        onAuthError(getString(R.string.network_error));
                    }
                });
    }

    private void onAuthorizeResult(String login, String password, CommandStatus<?> status) {
        LOG.d("onAuthorizeResult " + status);
        // Looked up once; it may be null and is checked only in the branches that use it.
        LoginScreenFragment screen = getLoginScreen();
        if (status instanceof CommandStatus.OK) {
            onAuthorized(login, (AuthorizeResult) status.getData());
        } else if (status instanceof AuthCommandStatus.ERROR_INVALID_LOGIN) {
            if (screen != null) {
                screen.showAuthFailedError();
            }
        } else if (status instanceof AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED) {
            askSecondStepCode(login, ((AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED) status).getData());
        } else if (status instanceof AuthCommandStatus.MRIM_DISABLED) {
            // Progress is hidden before the dialog, which replaces any error text.
            onAuthError(null);
            MrimDisabledDialogs.createDialog(this, login).show();
        } else if (ProviderAuthApp.fromStatus(status) != null) {
            // The mailbox signs in through its provider's OAuth.
            onAuthError(null);
            showFragment(OAuthWebViewFragment.create(ProviderAuthApp.fromStatus(status).createParams(this, login)), true);
        } else if (status instanceof AuthCommandStatus.OAUTH_REQUIRED) {
            onAuthError(getString(R.string.auth_oauth_required, login));
        } else if (status instanceof CommandStatus.CANCELLED) {
            // A cancelled request only hides the progress, without a message.
            onAuthError(null);
        } else {
            onAuthError(getString(R.string.network_error));
        }
    }

    private void onAuthError(String message) {
        LoginScreenFragment screen = getLoginScreen();
        if (screen != null) {
            // A null message hides the progress without an error, for results that go on to a
            // dialog or another screen.
            if (message == null) {
                screen.hideProgress();
            } else {
                screen.onAuthError(message);
            }
        }
    }

    /**
     * The second step: the code that the server has sent to the user, checked with the token of
     * the first step.
     */
    private void askSecondStepCode(final String login, final AuthCommandStatus.MAIL_SECOND_STEP_REQUIRED.SecondStepData data) {
        LoginScreenFragment screen = getLoginScreen();
        if (screen != null) {
            screen.hideProgress();
        }
        // The extras of the request that led here decide whether the screen takes the code itself.
        Bundle extra = mAuthData == null ? null : mAuthData.getBundle("extra_bundle");
        if (screen != null && extra != null && extra.getBoolean("code_input")) {
            // The screen that asked for the code takes it in its own field.
            Bundle sent = new Bundle();
            sent.putString("second_step_token", data.getToken());
            // The token reaches the screen as SMS_CODE_SENT; a later AUTHENTICATE carrying it as
            // second_step_token, with the code as password, takes authenticate's second-step
            // branch.
            screen.onMessageHandle(new Message(Message.Id.SMS_CODE_SENT, sent));
            return;
        }
        final EditText codeEdit = new EditText(this);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint(R.string.auth_second_step_code_hint);
        // An empty or missing hint from the server falls back to the generic message.
        String hint = data.getHint();
        new AlertDialog.Builder(this)
                .setTitle(R.string.auth_second_step_title)
                .setMessage(TextUtils.isEmpty(hint) ? getString(R.string.auth_second_step_message) : hint)
                .setView(codeEdit)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", data.getToken());
                        // Trimmed to drop stray spaces; an empty field still sends an empty code.
                        params.put("code", codeEdit.getText().toString().trim());
                        LoginScreenFragment current = getLoginScreen();
                        if (current != null) {
                            // Progress shows on whichever login screen is current when the button
                            // is pressed, not necessarily the one that asked.
                            current.showProgress();
                        }
                        runAuthorize(login, null,
                                new AuthorizeSecStepRequest(LoginActivity.this, login, params, createAuthHostProvider()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Puts the account and its tokens into the account manager and closes with it as the result.
     */
    private void onAuthorized(String login, AuthorizeResult result) {
        Authenticator.Type type = Authenticator.getAccountType(login, mAuthData);
        // Saved before login may be replaced, so the phone can still be stored as user data.
        String phone = login;
        // Every AuthorizeResult that reaches here has to be an EmailResult, or the cast throws
        // ClassCastException; getEmail may be null.
        String email = ((AuthorizeRequestCommand.EmailResult) result).getEmail();
        if (type == Authenticator.Type.SMS && email != null) {
            // A login by phone: the account is the mailbox that the server names, the phone its user data.
            login = email;
        }
        Bundle authResult = addAuthorizedAccount(this, login, type, result);
        if (type == Authenticator.Type.SMS) {
            // Written after addAuthorizedAccount, so the account already exists under the mailbox
            // name.
            Authenticator.getAccountManagerWrapper(this).setUserData(
                    new Account(login, Authenticator.ValidAccountTypes.MAIL_RU.getValue()), "phone_number", phone);
        }
        completeLogin(login, authResult);
    }

    /**
     * Hands the added account back to the account manager request and to the login screen, and closes.
     */
    private void completeLogin(String login, Bundle authResult) {
        // Stored first, so finish hands it to the account manager response.
        setAccountAuthenticatorResult(authResult);
        LoginScreenFragment screen = getLoginScreen();
        if (screen != null) {
            screen.onLoginCompleted(new Account(login, Authenticator.ValidAccountTypes.MAIL_RU.getValue()));
        }
        // Also returned as the activity result, for a caller that started this screen for a
        // result.
        setResult(RESULT_OK, new Intent().putExtras(authResult));
        finish();
    }

    /**
     * Puts a logged-in account and its tokens into the account manager (a new registration too):
     * the access and refresh tokens of a token pair, or the session cookie. Returns the result for
     * the account manager request.
     */
    public static Bundle addAuthorizedAccount(Context context, String login, Authenticator.Type type, AuthorizeResult result) {
        final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        final Account account = new Account(login, Authenticator.ValidAccountTypes.MAIL_RU.getValue());
        // A new account gets its type in the initial user data and no password; an existing one
        // keeps its data, with only the type rewritten.
        if (!accountManager.hasAccount(login)) {
            Bundle userData = new Bundle();
            userData.putString("type", type.toString());
            accountManager.addAccountExplicitly(account, null, userData);
        } else {
            accountManager.setUserData(account, "type", type.toString());
        }
        // Stores the tokens under the keys their kind needs and returns the value that becomes
        // KEY_AUTHTOKEN: the access token of a pair, or the cookie.
        String authToken = result.accept(new AuthorizeResult.Visitor<String>() {
            @Override
            public String visit(AuthorizeRequestCommand.TokenResult tokens) {
                accountManager.setAuthToken(account, "ru.pelraro.oauth2.access", tokens.getAccessToken());
                accountManager.setAuthToken(account, "ru.pelraro.oauth2.refresh", tokens.getRefreshToken());
                return tokens.getAccessToken();
            }

            @Override
            public String visit(AuthorizeRequestCommand.CookieResult cookie) {
                accountManager.setAuthToken(account, "ru.pelraro", cookie.getCookie());
                return cookie.getCookie();
            }
        });
        // Counted after the account is added. Example: a first login gives 1 account and
        // ENTER_TYPE_LOGIN, a second mailbox gives 2 and ENTER_TYPE_LOGIN_MULTIPLE, and logging in
        // again to an existing account leaves the count unchanged.
        Statistic.setEnterType(PreferenceManager.getDefaultSharedPreferences(context),
                accountManager.getAccountsByType(account.type).length > 1
                        ? Statistic.ENTER_TYPE_LOGIN_MULTIPLE : Statistic.ENTER_TYPE_LOGIN);
        MailboxProfile profile = new MailboxProfile(login);
        profile.setType(type);
        Bundle authResult = setCurrentProfile(context, account, profile);
        authResult.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return authResult;
    }

    /**
     * The mailbox is registered and becomes the current one, which the splash screen opens; returns the
     * result for the account manager request, which names the account.
     */
    private static Bundle setCurrentProfile(Context context, Account account, MailboxProfile profile) {
        // Handed to the RequestArbiter; the cache and profile updates below do not wait for it.
        new UpdateSessionWithProfileCommands(context, profile).execute(RequestArbiter.getInstance(context));
        // Known to the data manager at once: the mail list's first sync (the push settings) asks it for the
        // current account before the database's answer may reach it.
        CommonDataManager.getInstance(context).getCaches().getProfileCache().addItem(profile);
        CommonDataManager.getInstance(context).setProfile(profile);
        // Holds only the account's name and type; addAuthorizedAccount adds the token, and
        // addImapAccount returns the bundle as it is.
        Bundle authResult = new Bundle();
        authResult.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        authResult.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return authResult;
    }

    /**
     * Puts a mailbox of another provider into the account manager with its password and its provider's
     * settings from the IMAP credentials check; it reads and sends over IMAP and SMTP. Returns the result for
     * the account manager request.
     */
    public static Bundle addImapAccount(Context context, Bundle checkResult) {
        final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        String login = checkResult.getString(AccountManager.KEY_ACCOUNT_NAME);
        final Account account = new Account(login, Authenticator.ValidAccountTypes.MAIL_RU.getValue());
        // valueOf throws if the check result has no type or names an unknown one.
        Authenticator.Type type = Authenticator.Type.valueOf(checkResult.getString("type"));
        Bundle userData = new Bundle();
        userData.putString("type", type.toString());
        userData.putString("key_provider_info", checkResult.getString("key_provider_info"));
        userData.putString("transport_type", MailboxProfile.TransportType.IMAP.name());
        // A new account takes the password and all user data at creation; an existing one gets its
        // password and each of these user data keys overwritten.
        if (!accountManager.hasAccount(login)) {
            accountManager.addAccountExplicitly(account, checkResult.getString(AccountManager.KEY_PASSWORD), userData);
        } else {
            accountManager.setPassword(account, checkResult.getString(AccountManager.KEY_PASSWORD));
            for (String key : userData.keySet()) {
                accountManager.setUserData(account, key, userData.getString(key));
            }
        }
        // Switched to IMAP to match the transport_type written into the user data above.
        MailboxProfile profile = new MailboxProfile(login).switchTransport(MailboxProfile.TransportType.IMAP);
        profile.setType(type);
        return setCurrentProfile(context, account, profile);
    }

    /**
     * A mailbox registered from the login screens is logged in: it is the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration result that names an account ends the login; a cancelled
        // or empty one leaves the current screen open.
        if (requestCode == REQUEST_CODE_REGISTRATION && resultCode == RESULT_OK && data != null
                && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            // The registration's extras, which name the account, go to the account manager
            // unchanged.
            setAccountAuthenticatorResult(data.getExtras());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
