package ru.pelraro.ui.auth;

import ru.pelraro.auth.LoginActivity;
import ru.pelraro.logic.experiment.LoginExperiment;

/**
 * The login activity of the own service whose first screen the simple sign-in experiment picks:
 * the two-step login, or the login form.
 */
public class MailRuLoginActivity extends LoginActivity {

    @Override
    protected void showLoginScreen() {
        new LoginExperiment().execute(this);
    }

    /**
     * The two-step login, login first and then the password or the code.
     */
    public void startSimpleSignIn() {
        showFragment(createLoginScreen("ru.pelraro.ui.auth.universal.UniversalLoginScreenFragment"), false);
    }

    /**
     * The login form.
     */
    public void startDefaultSignIn() {
        super.showLoginScreen();
    }
}
