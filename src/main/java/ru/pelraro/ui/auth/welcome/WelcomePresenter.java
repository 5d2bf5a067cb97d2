/*
 * Connects the welcome screen's events to its logic, which answers by showing an icon or closing.
 */
package ru.pelraro.ui.auth.welcome;

public interface WelcomePresenter {

    void showInitialIcon();

    void onBackPressed();

    interface WelcomeView {

        void showIcon(IconType iconType);

        void closeScreen();
    }
}
