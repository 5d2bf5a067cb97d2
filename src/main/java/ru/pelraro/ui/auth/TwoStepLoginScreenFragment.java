/*
 * Abstract fragment that plays both the View and the Finishable of a TwoStepAuthPresenter. It uses
 * one layout whose login field, password field and buttons are reconfigured per step. onCreate
 * fills mScreens and makes the presenter. The presenter is attached in onViewCreated and detached
 * in onDestroyView, so it outlives view re-creation. showStep looks up the StepScreen for a step,
 * and that screen sets visibility, texts and focus. finishLogin and requestSmsCode hand the final
 * login to authenticateWithOutlook. Host messages come back through onMessageHandle, which stores
 * the SMS token and forwards every message to getMessageCallback.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.my.mail.R;

import java.util.EnumMap;
import java.util.Map;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseLoginScreenFragment;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.MessageCallbackAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The two-step login screen: one field that takes the login first, then the password or the SMS
 * code, as the TwoStepAuthPresenter leads. Each step is a screen of mScreens that sets up the views
 * for it.
 */
@LogConfig(logLevel = Level.D, logTag = "TwoStepLoginScreenFragment")
public abstract class TwoStepLoginScreenFragment extends BaseLoginScreenFragment
        implements TwoStepAuthPresenter.View, TwoStepAuthPresenter.Finishable, TwoStepAuthPresenter.ThemeConsumer {

    private static final Log LOG = Log.getLog(TwoStepLoginScreenFragment.class);

    protected AutoCompleteTextView mLoginView;
    protected EditText mPasswordView;
    protected View mRestorePassword;
    protected TextView nextStepButton;
    protected View sendSmsButton;
    /**
     * Set by onThemeResolved when the presenter starts.
     */
    protected TwoStepAuthPresenter.View.Theme mTheme = TwoStepAuthPresenter.View.Theme.DEFAULT;
    /**
     * EnumMap keyed by step; a step without an entry shows nothing when it comes.
     */
    protected final Map<TwoStepAuthPresenter.View.Step, StepScreen> mScreens = new EnumMap<>(TwoStepAuthPresenter.View.Step.class);
    /**
     * Null until a subclass sets it; while null, keyboard changes are not reported.
     */
    protected VisibilityListener keyboardListener;
    protected TwoStepAuthPresenter presenter;

    private TextView mErrorText;
    private View mProgress;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardWatcher;
    /**
     * Last reported keyboard state, compared on every layout so the listener hears only changes.
     */
    private boolean mKeyboardShown;

    /**
     * Opens the restoring of the password of the login.
     */
    protected final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onForgotPasswordClick();
        }
    };

    /**
     * Asks the server to send the code of the SMS step again.
     */
    protected final View.OnClickListener sendSmsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestSmsCode();
        }
    };

    /**
     * The token that the server gave with the code it sent for the SMS step; the code is checked with it.
     */
    private String mSmsCodeToken;

    /**
     * Goes back a step, or leaves the screen from the first one.
     */
    protected final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only when the presenter is already on the first step does the activity handle back,
            // and only if the fragment is still attached.
            if (!presenter.onBackPressed() && getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens are put before autoFillLoginIfPresent, so an override there can replace any of
        // them.
        mScreens.put(Step.LOGIN, new LoginStep());
        mScreens.put(Step.PASSWORD, new PasswordStep());
        mScreens.put(Step.PASSWORD_WITHOUT_RESTORE, new PasswordWithoutRestoreStep());
        mScreens.put(Step.PASSWORD_WITH_SMS, new SmsStep());
        autoFillLoginIfPresent();
        // The presenter is made once here rather than with the view, so its step and login survive
        // view re-creation.
        presenter = updateMailruHint();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.universal_login_fragment, container, false);
        mLoginView = (AutoCompleteTextView) view.findViewById(R.id.login);
        mPasswordView = (EditText) view.findViewById(R.id.password);
        // The base class is told which views are the password field and the error text.
        setPasswordEdit(mPasswordView);
        mErrorText = (TextView) view.findViewById(R.id.error_login);
        setErrorView(mErrorText);
        mProgress = view.findViewById(R.id.progress);
        mRestorePassword = view.findViewById(R.id.restore_password);
        mRestorePassword.setOnClickListener(retryListener);
        nextStepButton = (TextView) view.findViewById(R.id.next_step_button);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNextStepClick();
            }
        });
        sendSmsButton = view.findViewById(R.id.send_sms_button);
        sendSmsButton.setOnClickListener(sendSmsListener);
        bindDomainSuggestions(mLoginView);
        // Both fields report to the same presenter input; which one counts is decided by
        // visibility in bindInput.
        bindInput(mLoginView);
        bindInput(mPasswordView);
        bindLoginView();
        watchKeyboard(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the Impl has attachView; a presenter of another type is started without a view
        // being attached.
        if (presenter instanceof TwoStepAuthPresenterImpl) {
            ((TwoStepAuthPresenterImpl) presenter).attachView(this);
        }
        // onStart must follow attachView, or the first step would be shown on the empty view.
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        if (presenter instanceof TwoStepAuthPresenterImpl) {
            ((TwoStepAuthPresenterImpl) presenter).detachView();
        }
        if (mKeyboardWatcher != null && getView() != null) {
            // Removing the layout listener keeps it from holding on to the destroyed view tree.
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardWatcher);
        }
        super.onDestroyView();
    }

    private void bindInput(final EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes in a field that is GONE are not passed on, so only the visible
                // field feeds the presenter's input.
                if (input.getVisibility() == View.VISIBLE) {
                    presenter.onInputChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next and Done are consumed and act like the next-step button; other actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    updateEditorAction();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Tells the keyboard listener when the soft keyboard comes and goes (the window shrinks by
     * more than a quarter).
     */
    private void watchKeyboard(final View root) {
        mKeyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // Example: with a root view 1920 px tall and the visible frame ending at 1100 px,
                // 820 px is hidden, which is more than 480 px, so the keyboard counts as shown; a
                // zero height never counts.
                boolean shown = height > 0 && height - visible.bottom > height / 4;
                // The state is updated only while a listener is set, so the first change after one
                // is set is reported.
                if (shown != mKeyboardShown && keyboardListener != null) {
                    mKeyboardShown = shown;
                    if (shown) {
                        keyboardListener.onKeyboardShown();
                    } else {
                        keyboardListener.onKeyboardHidden();
                    }
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardWatcher);
    }

    /**
     * Registers the step screens; subclasses put their own in place of the base ones.
     */
    protected void autoFillLoginIfPresent() {
    }

    /**
     * Makes the presenter that leads this screen.
     */
    protected TwoStepAuthPresenter updateMailruHint() {
        // A subclass overrides this to supply another presenter; the fragment serves as both the
        // Finishable and the ThemeConsumer.
        return new TwoStepAuthPresenterImpl(getContext().getApplicationContext(), this, this);
    }

    /**
     * The editor's next or done key: the same as the next-step button.
     */
    protected void updateEditorAction() {
        presenter.onNextStepClick();
    }

    /**
     * Fills the login field with the login the screen was opened with.
     */
    protected void bindLoginView() {
        fillFromExtraLogin();
    }

    @Override
    protected void fillFromExtraLogin() {
        String login = getExtraLogin();
        // An empty or absent extra login leaves the field as it is; the cursor goes to the end of
        // the filled text.
        if (mLoginView != null && !TextUtils.isEmpty(login)) {
            mLoginView.setText(login);
            mLoginView.setSelection(login.length());
        }
    }

    @Override
    protected void requestInputFocus() {
        // The step screens set the focus.
    }

    @Override
    public String getLogin() {
        // Before the view exists, the login given in the extras stands in for the field.
        return mLoginView == null ? getExtraLogin() : mLoginView.getText().toString().trim();
    }

    @Override
    public void onThemeResolved(TwoStepAuthPresenter.View.Theme theme) {
        mTheme = theme;
    }

    // TwoStepAuthPresenter.View

    @Override
    public void showProgress() {
        super.showProgress();
        // The button stays disabled until hideProgress; the keyboard's next action still reaches
        // the presenter.
        nextStepButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // hideProgress can run when no view has been created, so the button is checked for null.
        if (nextStepButton != null) {
            nextStepButton.setEnabled(true);
        }
    }

    /**
     * Hides the progress of the authentication that the host ran.
     */
    protected void hideAuthProgress() {
        hideProgress();
    }

    @Override
    public void showError() {
        mErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        mErrorText.setVisibility(View.GONE);
    }

    @Override
    public void clearInput() {
        mPasswordView.setText("");
    }

    @Override
    public void showStepWithLogin(String login, Step step) {
        // The field is set only when its text differs, which avoids a needless text change
        // reaching the watcher and moving the cursor.
        if (!TextUtils.equals(login, getLogin())) {
            mLoginView.setText(login);
        }
        showStep(step);
    }

    @Override
    public void showStep(Step step) {
        // The step screen does the showing; a step with no registered screen leaves the view as it
        // is.
        StepScreen screen = mScreens.get(step);
        if (screen != null) {
            screen.onComplete();
        }
    }

    @Override
    public void showLoginError(String errorMessage) {
        showErrorMessage(errorMessage);
    }

    @Override
    public void showPasswordError(String errorMessage) {
        showErrorMessage(errorMessage);
    }

    @Override
    public void showSmsError(String errorMessage) {
        showErrorMessage(errorMessage);
    }

    /**
     * The host could not authenticate: the message goes to onAuthError2.
     */
    @Override
    public void onAuthError(String message) {
        // The host's message goes on with error code 0.
        onAuthError2(message, 0);
    }

    /**
     * An auth error of the host, with the server's code; the subclass shows the message.
     */
    protected void onAuthError2(String login, int errorCode) {
        LOG.d("onAuthError2 " + errorCode);
        // The base only logs the error and hides the progress.
        hideAuthProgress();
    }

    @Override
    public void showAuthFailedError() {
        super.showAuthFailedError();
        hideAuthProgress();
    }

    // TwoStepAuthPresenter.Finishable

    @Override
    public void finishLogin(String login, String password, Step step) {
        Bundle extra = new Bundle();
        // The token is the one saved from the last SMS_CODE_SENT message, or null if none came.
        if (step == Step.PASSWORD_WITH_SMS) {
            // The code goes with the token of the code that the server sent.
            extra.putString("second_step_token", mSmsCodeToken);
        }
        // The account type is worked out from the login before authenticating.
        Authenticator.Type type = getAccountType(login, false);
        authenticateWithOutlook(login, password, type, extra);
    }

    /**
     * Asks the host to have the server send the login a one-time code (the code login); the host hands
     * back the code's token in an SMS_CODE_SENT message.
     */
    protected void requestSmsCode() {
        Bundle extra = new Bundle();
        extra.putBoolean("code_auth", true);
        extra.putBoolean("code_input", true);
        // Sent with no password and the code flags set, for the login in the field.
        authenticateWithOutlook(getLogin(), null, getAccountType(getLogin(), false), extra);
    }

    @Override
    public void continueOnOtherScreen(String login) {
        Bundle data = new Bundle();
        data.putString("authAccount", login);
        // The login is wrapped as an AUTH_SUCCEEDED message with authAccount, the shape
        // NextStepCallback reads to open the next screen.
        Message message = new Message(Message.Id.AUTH_SUCCEEDED, data);
        Message.MessageCallback callback = getMessageCallback();
        // With the base's null callback, nothing happens.
        if (callback != null) {
            message.dispatch(callback);
        }
    }

    @Override
    public void restorePassword(String login) {
        // A null login becomes an empty email parameter on the restore link.
        Uri uri = Uri.parse(getString(R.string.restore_password_url)).buildUpon()
                .appendQueryParameter("email", login == null ? "" : login).build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Where the messages of the login go on this screen; null when nowhere.
     */
    protected Message.MessageCallback getMessageCallback() {
        return null;
    }

    @Override
    public void onMessageHandle(Message message) {
        super.onMessageHandle(message);
        // The token is stored for finishLogin, and the progress started for the code request is
        // hidden.
        if (message.getId() == Message.Id.SMS_CODE_SENT) {
            mSmsCodeToken = message.getData().getString("second_step_token");
            hideProgress();
        }
        // Every message, SMS_CODE_SENT included, is forwarded after the base class has handled it.
        Message.MessageCallback callback = getMessageCallback();
        if (callback != null) {
            message.dispatch(callback);
        }
    }

    /**
     * What a step shows: it is called when its step comes.
     */
    public abstract class StepScreen {
        /**
         * Every step starts from the same state: no error, the next button shown, the SMS button
         * hidden.
         */
        public void onComplete() {
            hideError();
            nextStepButton.setVisibility(View.VISIBLE);
            sendSmsButton.setVisibility(View.GONE);
        }
    }

    public class LoginStep extends StepScreen {
        @Override
        public void onComplete() {
            super.onComplete();
            mLoginView.setVisibility(View.VISIBLE);
            mLoginView.setEnabled(true);
            // The password field is hidden, so its text no longer reaches the presenter.
            mPasswordView.setVisibility(View.GONE);
            mRestorePassword.setVisibility(View.VISIBLE);
            nextStepButton.setText(R.string.auth_next);
            focusLogin();
        }

        protected void focusLogin() {
            focusView(mLoginView);
        }
    }

    public class PasswordStep extends StepScreen {
        @Override
        public void onComplete() {
            super.onComplete();
            // The login stays visible but cannot be edited, as a reminder of whose password is
            // being asked.
            mLoginView.setEnabled(false);
            mPasswordView.setVisibility(View.VISIBLE);
            mPasswordView.setHint(R.string.auth_password_hint);
            mRestorePassword.setVisibility(View.VISIBLE);
            nextStepButton.setText(R.string.sign_in);
            focusPasswordAndShowKeyboard();
        }
    }

    public class PasswordWithoutRestoreStep extends PasswordStep {
        @Override
        public void onComplete() {
            super.onComplete();
            mRestorePassword.setVisibility(View.GONE);
        }
    }

    public class SmsStep extends PasswordStep {
        @Override
        public void onComplete() {
            super.onComplete();
            mPasswordView.setHint(R.string.auth_second_step_code_hint);
            mRestorePassword.setVisibility(View.GONE);
            sendSmsButton.setVisibility(View.VISIBLE);
            // A code is requested every time this step is shown, including when onStart shows it
            // again after the view is re-created.
            requestSmsCode();
        }
    }

    /**
     * Takes the keyboard showing and hiding.
     */
    public abstract class VisibilityListener {
        public abstract void onKeyboardHidden();

        public abstract void onKeyboardShown();
    }

    /**
     * Opens the next login screen when the first step is done, with the login filled in.
     */
    public class NextStepCallback extends MessageCallbackAdapter {

        @Override
        public void onAuthSucceeded(Message message) {
            openNextScreen(message);
        }

        protected Bundle buildArguments(Message message) {
            // The fragment's arguments are copied, so adding the login leaves the current screen's
            // bundle unchanged.
            Bundle arguments = getArguments() == null ? new Bundle() : new Bundle(getArguments());
            if (message != null && message.getData() != null) {
                arguments.putString("add_account_login", message.getData().getString("authAccount"));
            }
            return arguments;
        }

        protected void fillAccountFromMessage(Message message) {
        }

        protected void openNextScreen(Message message) {
            // Subclasses override fillAccountFromMessage to use the message before the next screen
            // is built.
            fillAccountFromMessage(message);
            Fragment fragment = Fragment.instantiate(getContext(), "ru.pelraro.ui.auth.MailLoginScreenFragment",
                    buildArguments(message));
            // The next screen takes this fragment's container and goes on the back stack, so back
            // returns to the two-step screen.
            getFragmentManager().beginTransaction()
                    .replace(getId(), fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
