/*
 * Chooses the welcome icon from the app configuration and has the view show it, and closes the
 * screen when back is pressed. The icon type is read from ConfigurationProvider each time
 * showInitialIcon runs.
 */
package ru.pelraro.ui.auth.welcome;

import android.content.Context;

import ru.pelraro.config.ConfigurationProvider;

public class WelcomePresenterImpl implements WelcomePresenter {

    private final WelcomeView view;
    private final Context context;

    public WelcomePresenterImpl(WelcomeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void showInitialIcon() {
        view.showIcon(getIconType());
    }

    @Override
    public void onBackPressed() {
        view.closeScreen();
    }

    private IconType getIconType() {
        // Reads the welcome-login section of the current configuration and returns no cached
        // value.
        return ConfigurationProvider.getProvider(context).getConfiguration().getWelcomeLoginConfig().getIconType();
    }
}
