/*
 * Answers the auth layer's two questions from the app's configuration, which each method looks up
 * through the Locator for the stored Context on every call.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.auth.AuthSettings;
import ru.pelraro.auth.OAuthTransitionTries;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.utils.Locator;

public class AuthSettingsProvider implements AuthSettings {

    private final Context context;

    public AuthSettingsProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getAccountName() {
        return Locator.from(context)
                .locate(ConfigurationProvider.class)
                .getConfiguration()
                .getAccountName();
    }

    @Override
    public boolean isAccountReady() {
        ConfigurationProvider provider = Locator.from(context).locate(ConfigurationProvider.class);
        OAuthTransitionTries tries = new OAuthTransitionTries(context);
        // The account is ready only when OAuth is on in the configuration and the
        // OAuthTransitionTries built on the same Context still allows a try; when OAuth is off,
        // the && skips canTryAgain.
        return provider.getConfiguration().isOAuthEnabled() && tries.canTryAgain();
    }
}
