/*
 * Contract of the two-step login, split between a presenter and its view. The view forwards user
 * actions (start, typing, next, forgot password, back) to the presenter. The presenter moves
 * through the Step values and answers with View calls. Once the last step is done it hands off to
 * a Finishable, and it reports the chosen Theme to a ThemeConsumer before the first step is shown.
 */
package ru.pelraro.ui.auth;

import ru.pelraro.ui.auth.universal.AuthConfiguration;

/**
 * The two-step login: the login first, then, as the server says the account confirms logins, its
 * password or an SMS code.
 */
public interface TwoStepAuthPresenter {

    /**
     * The view has been shown: it gets its theme and the first step.
     */
    void onStart();

    /**
     * The text of the current step changed.
     */
    void onInputChanged(String input);

    /**
     * The user asks to go on from the current step.
     */
    void onNextStepClick();

    /**
     * Opens restoring the password for the login as far as it is known.
     */
    void onForgotPasswordClick();

    /**
     * True when the press went back a step; false when the screen is to close.
     */
    boolean onBackPressed();

    interface View {

        /**
         * LOGIN takes the address; the other three are variants of the password field that differ
         * in whether a restore link or an SMS code is offered.
         */
        enum Step {
            LOGIN,
            PASSWORD,
            PASSWORD_WITHOUT_RESTORE,
            PASSWORD_WITH_SMS
        }

        enum Theme {
            DEFAULT,
            UNIVERSAL_WINDOW,
            UNIVERSAL_WINDOW_ROUND_ICONS,
            UNIVERSAL_PLAIN_TOP_WITHOUT_DOTS,
            UNIVERSAL_PLAIN_TOP,
            UNIVERSAL_PLAIN_BOTTOM,
            UNIVERSAL_PLAIN_EXTRA_HEADER,
            UNIVERSAL_PLAIN_ROUND_ICONS;

            /**
             * Each enum constant is a single instance for the whole process, so
             * setAuthConfiguration changes the configuration for every user of that theme, not
             * just one screen.
             */
            private AuthConfiguration mAuthConfiguration = new AuthConfiguration(true, false, false);

            public AuthConfiguration getAuthConfiguration() {
                return mAuthConfiguration;
            }

            public void setAuthConfiguration(AuthConfiguration authConfiguration) {
                mAuthConfiguration = authConfiguration;
            }
        }

        void showProgress();

        void hideProgress();

        void showError();

        void hideError();

        void clearInput();

        /**
         * Shows the step with the login field set to the given login.
         */
        void showStepWithLogin(String login, Step step);

        void showStep(Step step);

        void showLoginError(String errorMessage);

        void showPasswordError(String errorMessage);

        void showSmsError(String errorMessage);
    }

    /**
     * The screen that logs in once the steps are done.
     */
    interface Finishable {

        /**
         * Log in with the login and the password or code of the last step.
         */
        void finishLogin(String login, String password, View.Step step);

        /**
         * The login is not one of the own service's mailboxes: it goes on on another screen.
         */
        void continueOnOtherScreen(String login);

        /**
         * Opens restoring the password for the login, which may be null when none is known.
         */
        void restorePassword(String login);
    }

    interface ThemeConsumer {
        /**
         * Called once per onStart, before the first step is shown.
         */
        void onThemeResolved(View.Theme theme);
    }
}
