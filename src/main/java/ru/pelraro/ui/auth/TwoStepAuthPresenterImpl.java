/*
 * Presenter of the two-step login. Typing flows in through onInputChanged, which stores the
 * trimmed text. onNextStepClick checks it against the current step. On the login step it starts an
 * AuthRequestRunner request and becomes its AuthStateListener, and each answer hides the progress
 * and moves to a step or another screen. Later steps hand the login and the input to the
 * Finishable. The view can be attached and detached around view re-creation while the step and the
 * login stay in the presenter.
 */
package ru.pelraro.ui.auth;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.auth.AuthRequestRunner;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The two-step login: the login is asked first and the server tells how the account confirms a
 * login (AuthRequestRunner.requestAuthState); then the password step, the SMS step, or, for a login
 * that is not one of the service's mailboxes, another screen.
 */
@LogConfig(logLevel = Level.D, logTag = "TwoStepAuthPresenterImpl")
public class TwoStepAuthPresenterImpl implements TwoStepAuthPresenter, AuthRequestRunner.AuthStateListener {

    private static final Log LOG = Log.getLog(TwoStepAuthPresenterImpl.class);

    /**
     * The application context, not an activity, because the presenter and its running request can
     * outlive the screen.
     */
    protected final Context mAppContext;
    /**
     * Kept across detachView, so onStart after the view is re-created shows the same step again.
     */
    protected View.Step mStep = View.Step.LOGIN;
    private final Finishable mFinishable;
    private final ThemeConsumer mThemeConsumer;
    private View mView;
    /**
     * The login that passed validation on the login step; it is null until then and is kept when
     * the user goes back to it.
     */
    private String mLogin;
    private String mInput;
    /**
     * Computed from the untrimmed text, so input of only spaces counts as not empty while mInput
     * becomes "".
     */
    private boolean mInputEmpty = true;

    public TwoStepAuthPresenterImpl(Context appContext, Finishable finishable, ThemeConsumer themeConsumer) {
        mAppContext = appContext;
        mFinishable = finishable;
        mThemeConsumer = themeConsumer;
        // Until attachView is called, and again after detachView, calls go to an
        // EmptyTwoStepAuthView, so the presenter never holds a null view, even when an answer
        // arrives after the screen is gone.
        mView = new EmptyTwoStepAuthView();
    }

    public void attachView(View view) {
        mView = view;
    }

    public void detachView() {
        mView = new EmptyTwoStepAuthView();
    }

    /**
     * Subclasses override this to pick another theme; onStart passes the result to the
     * ThemeConsumer.
     */
    protected View.Theme resolveTheme() {
        return View.Theme.DEFAULT;
    }

    @Override
    public void onStart() {
        mThemeConsumer.onThemeResolved(resolveTheme());
        showStep(mStep);
    }

    protected void showStep(View.Step step) {
        mStep = step;
        // The login step, or any step before a login was validated, is shown without filling in
        // the login.
        if (step == View.Step.LOGIN || mLogin == null) {
            mView.showStep(step);
        } else {
            mView.showStepWithLogin(mLogin, step);
        }
    }

    protected void showSmsPasswordStep() {
        showStep(View.Step.PASSWORD_WITH_SMS);
    }

    protected void setInputEmpty(boolean inputEmpty) {
        mInputEmpty = inputEmpty;
    }

    public boolean isInputEmpty() {
        return mInputEmpty;
    }

    @Override
    public void onInputChanged(String input) {
        setInputEmpty(TextUtils.isEmpty(input));
        handleInput(input);
    }

    /**
     * Each edit also hides the error shown for the previous input.
     */
    protected void handleInput(String input) {
        mInput = input == null ? null : input.trim();
        mView.hideError();
    }

    @Override
    public void onNextStepClick() {
        // On the login step the input is validated and remembered as mLogin, then the server is
        // asked how this account logs in, with progress shown until one of the AuthStateListener
        // callbacks hides it.
        if (mStep == View.Step.LOGIN) {
            if (!Authenticator.EmailValidator.isValid(mInput)) {
                // The rejected input is put into the message string.
                mView.showLoginError(mAppContext.getString(R.string.invalid_email, mInput));
                return;
            }
            mLogin = mInput;
            mView.showProgress();
            new AuthRequestRunner(mAppContext).requestAuthState(mLogin, this);
        } else if (TextUtils.isEmpty(mInput)) {
            String error = mAppContext.getString(R.string.auth_empty_password);
            if (mStep == View.Step.PASSWORD_WITH_SMS) {
                mView.showSmsError(error);
            } else {
                mView.showPasswordError(error);
            }
        } else {
            // mStep goes along so the Finishable can tell a code from a password.
            mFinishable.finishLogin(mLogin, mInput, mStep);
        }
    }

    @Override
    public void onForgotPasswordClick() {
        // On the login step the typed text is used, which may not be validated and may be null; on
        // later steps it is the validated login.
        mFinishable.restorePassword(mStep == View.Step.LOGIN ? mInput : mLogin);
    }

    @Override
    public boolean onBackPressed() {
        // Any later step goes back to the login step with the password field cleared; mLogin
        // stays, so the next click revalidates whatever is in the field.
        if (mStep != View.Step.LOGIN) {
            mView.clearInput();
            showStep(View.Step.LOGIN);
            return true;
        }
        return false;
    }

    /**
     * The error of the login step is shown on the login step.
     */
    protected void onTwoStepAuthError(String error) {
        mView.showLoginError(error);
    }

    @Override
    public void onPartialAuth() {
        // The server asks for the password: the step with the restore link.
        mView.hideProgress();
        showStep(View.Step.PASSWORD);
    }

    @Override
    public void onCodeRequested() {
        mView.hideProgress();
        // Through showSmsPasswordStep, so a subclass can change how the SMS step is shown.
        showSmsPasswordStep();
    }

    @Override
    public void onError() {
        mView.hideProgress();
        // A failed request shows a network error on the login step through onTwoStepAuthError,
        // which subclasses can override.
        onTwoStepAuthError(mAppContext.getString(R.string.network_error));
    }

    /**
     * The server let the login in at once; the password step still confirms it.
     */
    @Override
    public void onAuthSuccess() {
        mView.hideProgress();
        showStep(View.Step.PASSWORD_WITHOUT_RESTORE);
    }

    @Override
    public void onAccountMissing() {
        LOG.d("Not a mailbox of the service, going on on another screen");
        mView.hideProgress();
        // The validated login is passed on; no step is shown here.
        mFinishable.continueOnOtherScreen(mLogin);
    }
}
