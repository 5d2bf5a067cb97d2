/*
 * Two static entry points produce an ImapAccountManager, one from explicit provider settings and
 * one from the default delegate, and both results pass through wrap before they are returned.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;

/**
 * Builds ImapAccountManager instances from either explicit provider settings or the default
 * account-manager delegate.
 */
public abstract class ImapAccountManagerFactory {
    /**
     * The settings object is built from exactly the provider, authenticator type and name that are
     * given.
     */
    public static ImapAccountManager create(Context context, ConfigurationProvider provider, Authenticator.Type type, String name) {
        return wrap(context, new ImapAccountSettings(provider, type, name));
    }

    public static ImapAccountManager createDefault(Context context) {
        return wrap(context, new AccountManagerResolveDelegate(context));
    }

    /**
     * Currently returns the given manager unchanged.
     */
    private static ImapAccountManager wrap(Context context, ImapAccountManager accounts) {
        return accounts;
    }
}
