/*
 * Gives the login suggestion fragment an auth type and settings taken from the current
 * configuration. getAuthType passes the JSON login list and the configured pattern that suppresses
 * OAuth for new logins. getSuggestSettings wraps the configuration for the suggestion screen.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.auth.LoginSuggestSettingsImpl;
import ru.pelraro.utils.Locator;

public class MailboxLoginSuggestFragment extends LoginSuggestFragment {
    @Override
    protected Authenticator.Type getAuthType(String jsonLoginList) {
        return Authenticator.getType(jsonLoginList, null, ConfigurationProvider.getProvider(getContext())
                .getConfiguration().getNewLoginSuppressedOauthPattern());
    }

    @Override
    public LoginSuggestSettings getSuggestSettings() {
        final ConfigurationProvider provider = Locator.from(getContext()).locate(ConfigurationProvider.class);
        return new LoginSuggestSettingsImpl(provider.getConfiguration());
    }
}
