/*
 * Runs the login screen of a mail service. It reads the typed login (adding a domain when
 * getDomain gives one) and the password, checks both, and sends them to the message handler as an
 * AUTHENTICATE message while the progress view shows. The host answers through onLoginCompleted,
 * onAuthError or showAuthFailedError, and each of these hides the progress. A completed login then
 * asks for a first sync of the account's mailbox. Leaving the login field with a valid address
 * calls sendCodeRequest once per screen, and the code-login button sends the same message with no
 * password and a code_auth flag.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The login screen of a mail service: login and password, checked here and handed to the host
 * activity as an AUTHENTICATE message; the host answers through onMessageHandle and the
 * onAuth* calls.
 */
@LogConfig(logLevel = Level.D, logTag = "LoginScreenFragment")
public class LoginScreenFragment extends BaseAuthFragment implements MessageHandler {

    private static final Log LOG = Log.getLog(LoginScreenFragment.class);

    /**
     * Read from the add_account_login argument in onCreate; getExtraLogin prefers it over the
     * account-name argument.
     */
    protected String addAccountLogin;

    private EditText mLoginEdit;
    private EditText mPasswordEdit;
    private TextView mErrorView;
    private View mStatusView;
    private TextView mProgressStepView;
    private View mSecondaryView;
    private View mCodeAuthButton;
    /**
     * Set only by onLoginCompleted and never cleared here; canShowCodeAuth refuses once it is
     * true.
     */
    private boolean mLoginCompleted;
    /**
     * The account the host reported as logged in; startMailboxSync uses it before the typed login.
     */
    private Account mLoggedInAccount;
    /**
     * Makes the focus listener call sendCodeRequest only once; clearArbiterCache resets it to
     * false.
     */
    private boolean mCodeAuthRequested;

    /**
     * True for a login that has the form of an email address.
     */
    public static boolean isValidEmail(String login) {
        return Authenticator.EmailValidator.isValid(login);
    }

    public static boolean isEmail(String login) {
        return isValidEmail(login);
    }

    public static boolean hasAccount(Context context, String login, String accountType) {
        if (TextUtils.isEmpty(login)) {
            return false;
        }
        for (Account account : Authenticator.getAccountManagerWrapper(context).getAccountsByType(accountType)) {
            if (account.name.equalsIgnoreCase(login)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the app already holds the account; a login without a domain is taken in the given
     * one.
     */
    public static boolean isAlreadyLoggedIn(Context context, String login, String domain) {
        return hasAccount(context, withDomain(login, domain), "com.my.mail");
    }

    private static String withDomain(String login, String domain) {
        if (login == null || login.contains("@") || TextUtils.isEmpty(domain)) {
            return login;
        }
        return login + "@" + domain;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            addAccountLogin = args.getString("add_account_login");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_screen_fragment, container, false);
        mLoginEdit = (EditText) view.findViewById(R.id.login);
        setPasswordEdit((EditText) view.findViewById(R.id.password));
        setErrorView((TextView) view.findViewById(R.id.error_login));
        mStatusView = view.findViewById(R.id.progress);
        mProgressStepView = (TextView) view.findViewById(R.id.progress_step);
        mSecondaryView = view.findViewById(R.id.secondary_actions);
        mCodeAuthButton = view.findViewById(R.id.code_auth_button);
        mCodeAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeAuthClick();
            }
        });
        view.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueLogin();
            }
        });
        view.findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterStarted(getArguments());
            }
        });
        mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action submits; for any other action it returns false,
                // so the editor handles that action itself.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    continueLogin();
                    return true;
                }
                return false;
            }
        });
        mLoginEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The login is known once the user leaves its field: the server is asked whether
                // it may sign in by a code.
                if (!hasFocus && isValidEmail(getLogin()) && !mCodeAuthRequested) {
                    mCodeAuthRequested = true;
                    sendCodeRequest();
                }
            }
        });
        // The logo view is optional in the layout; setLogo does nothing when it is absent.
        if (getServiceResources().showLogo()) {
            setLogo(view, getServiceResources().getLogoResourceId());
        }
        // This runs after the listeners are set; the focus listener reacts only to a loss of
        // focus, so filling the text does not send a code request.
        fillFromExtraLogin();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. A screen opened with a login already filled in gets the password
        // field focused; with an empty login, the login field gets focus.
        requestInputFocus();
    }

    @Override
    public void onDestroy() {
        // Resets the code-request flag before the base teardown.
        clearArbiterCache();
        super.onDestroy();
    }

    /**
     * Drops what this screen has asked of the server and not yet had an answer to.
     */
    protected void clearArbiterCache() {
        mCodeAuthRequested = false;
    }

    protected void setLogo(View view, int logoResId) {
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        if (logo != null) {
            logo.setImageResource(logoResId);
            logo.setVisibility(View.VISIBLE);
        }
    }

    protected void fillFromExtraLogin() {
        String login = getExtraLogin();
        if (mLoginEdit != null && !TextUtils.isEmpty(login)) {
            mLoginEdit.setText(login);
            // Puts the cursor after the filled-in login, so typing adds to its end.
            mLoginEdit.setSelection(login.length());
        }
    }

    /**
     * The login that the screen was opened with, if any.
     */
    protected String getExtraLogin() {
        // The add_account_login argument wins over AccountManager.KEY_ACCOUNT_NAME when both are
        // set.
        if (!TextUtils.isEmpty(addAccountLogin)) {
            return addAccountLogin;
        }
        Bundle args = getArguments();
        return args == null ? null : args.getString(AccountManager.KEY_ACCOUNT_NAME);
    }

    protected void requestInputFocus() {
        if (mLoginEdit != null && TextUtils.isEmpty(mLoginEdit.getText())) {
            focusView(mLoginEdit);
        } else if (mPasswordEdit != null) {
            focusView(mPasswordEdit);
        }
    }

    protected void focusView(View view) {
        // Without an activity there is no input method service to ask, so neither focus nor
        // keyboard is changed.
        if (view == null || getActivity() == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The login as typed; with no login field, the one the screen was opened with. A login
     * without a domain gets the service's domain.
     */
    public String getLogin() {
        // Only the login is trimmed; the password in continueLogin is taken exactly as typed.
        String login = mLoginEdit == null ? getExtraLogin() : mLoginEdit.getText().toString().trim();
        return withDomain(login, getDomain());
    }

    /**
     * The domain given to a login typed without one; null when such a login stays as it is.
     */
    protected String getDomain() {
        // Because this is null, getLogin returns the login as typed.
        return null;
    }

    protected String getLogTag() {
        return "Login";
    }

    protected void setPasswordEdit(EditText passwordEdit) {
        mPasswordEdit = passwordEdit;
    }

    protected EditText getPasswordEdit() {
        return mPasswordEdit;
    }

    protected void setErrorView(TextView errorView) {
        mErrorView = errorView;
    }

    protected View getStatusView() {
        // With no progress view in the layout, callers get the error view instead.
        return mStatusView != null ? mStatusView : mErrorView;
    }

    protected View getSecondaryView() {
        return mSecondaryView;
    }

    /**
     * The service this screen logs in to, as the EMAIL_SERVICE_TYPE argument names it.
     */
    protected EmailServiceResources.MailServiceResources getServiceResources() {
        Bundle args = getArguments();
        return EmailServiceResources.MailServiceResources.fromService(
                args == null ? null : args.getString("EMAIL_SERVICE_TYPE"));
    }

    public EmailServiceResources.MailServiceResources getEmailServiceType() {
        return getServiceResources();
    }

    /**
     * The service of the login's domain.
     */
    protected EmailServiceResources.MailServiceResources getMailService(String login) {
        return EmailServiceResources.MailServiceResources.fromAccount(login);
    }

    /**
     * The account type that the screen was opened for, as its argument names it.
     */
    protected String getAccountType() {
        Bundle args = getArguments();
        String type = args == null ? null : args.getString(Authenticator.KEY_ACCOUNT_TYPE);
        // When the argument is missing, the default type is used.
        return type == null ? Authenticator.Type.getDefaultType().toString() : type;
    }

    protected Authenticator.Type getAccountType(String login, boolean newRegistration) {
        return Authenticator.getAccountType(login, getArguments());
    }

    protected boolean isOutlookLogin() {
        return false;
    }

    @StringRes
    protected int getInvalidLoginMessageId() {
        return R.string.invalid_email;
    }

    public boolean isLoginCompleted() {
        return mLoginCompleted;
    }

    /**
     * Checks what the user typed and asks the host to authenticate.
     */
    protected void continueLogin() {
        // The login is checked before the password. Each failure shows its message, focuses the
        // field at fault and sends nothing.
        String login = getLogin();
        if (!isValidEmail(login)) {
            showError(getString(getInvalidLoginMessageId()));
            focusView(mLoginEdit);
            return;
        }
        String password = mPasswordEdit == null ? null : mPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.auth_empty_password));
            focusView(mPasswordEdit);
            return;
        }
        // isOutlookLogin is false in this class, so the type comes from
        // Authenticator.getAccountType with the login and the screen's arguments.
        Authenticator.Type type = isOutlookLogin()
                ? Authenticator.Type.OUTLOOK_OAUTH
                : getAccountType(login, false);
        authenticateWithOutlook(login, password, type, new Bundle());
    }

    /**
     * Hands the credentials to the host as an AUTHENTICATE message.
     */
    protected void authenticateWithOutlook(String login, String password, Authenticator.Type accountType, Bundle extra) {
        // Every login goes through here, whatever its type. The progress shown here stays until
        // onLoginCompleted, onAuthError or showAuthFailedError hides it.
        LOG.d("authenticate " + accountType);
        hideError();
        showProgress();
        Bundle authAccount = new Bundle();
        authAccount.putString("authAccount", login);
        authAccount.putString("password", password);
        authAccount.putString(Authenticator.KEY_ACCOUNT_TYPE, accountType.toString());
        // The service is taken from the login's domain; only a null login falls back to the
        // service named in the screen's arguments.
        authAccount.putString("EMAIL_SERVICE_TYPE", (login == null
                ? getServiceResources() : getMailService(login)).getService());
        authAccount.putBundle("extra_bundle", extra);
        // The bundle is not kept by this screen; the handler owns the credentials from here on.
        getMessageHandler().onMessageHandle(new Message(Message.Id.AUTHENTICATE, authAccount));
    }

    /**
     * Messages of the host for this screen; the base screen needs none of them.
     */
    @Override
    public void onMessageHandle(Message message) {
        LOG.d("onMessageHandle " + message.getId());
    }

    /**
     * The host logged the account in.
     */
    public void onLoginCompleted(Account account) {
        // Setting the flag stops canShowCodeAuth from offering code login after success, and the
        // stored account is what startMailboxSync syncs.
        mLoginCompleted = true;
        mLoggedInAccount = account;
        hideProgress();
        startMailboxSync();
    }

    /**
     * The host could not log in for another reason than the credentials.
     */
    public void onAuthError(String message) {
        hideProgress();
        showError(message);
    }

    @Override
    public void showAuthFailedError() {
        hideProgress();
        // The field is emptied first: a screen that hides the error as its field changes would hide it at once.
        if (mPasswordEdit != null) {
            mPasswordEdit.setText("");
            focusView(mPasswordEdit);
        }
        super.showAuthFailedError();
    }

    /**
     * Asks for the first sync of the new account's mailbox.
     */
    protected void startMailboxSync() {
        // The account the host logged in: a suggested one need not be the login typed here.
        String login = mLoggedInAccount != null ? mLoggedInAccount.name : getLogin();
        if (login == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Manual and expedited extras ask the sync manager to run this sync now, rather than at
        // its next scheduled time.
        ContentResolver.requestSync(new Account(login, "com.my.mail"), "com.my.mailbox.content", extras);
    }

    /**
     * Asks the server whether the login may sign in by a one-time code; services without code
     * login ask nothing.
     */
    protected void sendCodeRequest() {
    }

    protected boolean canShowCodeAuth() {
        // isAdded keeps a detached screen from changing its views, and a finished login needs no
        // code button.
        return isAdded() && !isLoginCompleted() && mCodeAuthButton != null;
    }

    protected void showCodeAuth() {
        mSecondaryView.setVisibility(View.VISIBLE);
        mCodeAuthButton.setVisibility(View.VISIBLE);
    }

    private void onCodeAuthClick() {
        Bundle extra = new Bundle();
        extra.putBoolean("code_auth", true);
        extra.putString("extra_from", getLogTag());
        // The password is null and code_auth is true; extra_from carries getLogTag, which is
        // "Login" here.
        authenticateWithOutlook(getLogin(), null, getAccountType(getLogin(), false), extra);
    }

    /**
     * Opens the registration of a new mailbox.
     */
    public void onRegisterStarted(Bundle data) {
        ServiceChooserFragment.startRegistration(getActivity(), getLogTag());
    }

    public String getAppPackage() {
        return getActivity() == null ? null : getActivity().getPackageName();
    }

    protected void showError(String message) {
        showMessage(message, true);
    }

    protected void showMessage(String message, boolean isError) {
        if (mErrorView == null) {
            // This goes straight to the base method: calling showErrorMessage would come back
            // through the override below into showError and loop.
            super.showErrorMessage(message);
            return;
        }
        mErrorView.setText(message);
        mErrorView.setTextColor(getResources().getColor(isError ? R.color.login_error_text : R.color.login_text_primary));
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(String message) {
        showError(message);
    }

    protected void hideError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    protected void showProgress() {
        if (mStatusView != null) {
            mStatusView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        // The step text is hidden too, so the next progress does not show a stale step.
        if (mStatusView != null) {
            mStatusView.setVisibility(View.GONE);
        }
        if (mProgressStepView != null) {
            mProgressStepView.setVisibility(View.GONE);
        }
    }

    /**
     * Tells what the login waits for, while it waits.
     */
    public void showProgressStep(String step) {
        // The progress view is shown first, so a step never appears without it.
        showProgress();
        if (mProgressStepView != null) {
            mProgressStepView.setText(step);
            mProgressStepView.setVisibility(View.VISIBLE);
        }
    }
}
