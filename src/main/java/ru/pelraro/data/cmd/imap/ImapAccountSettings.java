/*
 * Supplies IMAP account details from values fixed at construction, so every account passed in gets
 * the same auth type and login. Provider settings are looked up on each call by taking the domain
 * of the account name and searching the configuration's provider JSON.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.EmailDomain;

public class ImapAccountSettings implements ImapAccountManager {

    private final String login;
    private final Authenticator.Type authType;
    private final ConfigurationProvider configProvider;

    public ImapAccountSettings(ConfigurationProvider configProvider, Authenticator.Type authType, String login) {
        this.authType = authType;
        this.login = login;
        this.configProvider = configProvider;
    }

    @Override
    public Authenticator.Type getAccountType(Account account) {
        return authType;
    }

    /**
     * Returns the stored login whatever account or force flag is passed.
     */
    @Override
    public String getAuthToken(Account account, boolean force) {
        return login;
    }

    @Override
    public ImapProviderInfo getProviderInfo(Account account) {
        // A new ProviderSearcher, and so a new parser with an empty cache, is made on each call.
        // The result is null when the JSON is empty, cannot be parsed, or has no provider matching
        // the domain.
        final Configuration configuration = configProvider.getConfiguration();
        final String domain = EmailDomain.extractDomain(account.name);
        return new ProviderSearcher().findProvider(configuration.getProvidersInfo(), domain);
    }

    @Override
    public void addAccount(Account account) {

    }

    @Override
    public void removeAccount(Account account) {

    }
}
