/*
 * Single-method lookup from a login to the name it is reported under, with one implementation that
 * searches the device's accounts.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Turns the login of a failed session into the name it is reported under.
 */
public interface ApiNameResolver {

    @Nullable
    String resolve(String login);

    /**
     * Reports the account the login belongs to, as "type/name"; null for a login with no account
     * on the device.
     */
    class ForAccount implements ApiNameResolver {
        private final Context context;
        private final ServerConfig accountConfig;

        public ForAccount(Context context, ServerConfig accountConfig) {
            this.context = context;
            this.accountConfig = accountConfig;
        }

        @Nullable
        @Override
        public String resolve(String login) {
            // Only accounts of the type named by the account config are searched, and the match is
            // an exact, case-sensitive name comparison.
            for (Account account : AccountManager.get(context).getAccountsByType(accountConfig.getAccountType())) {
                if (account.name.equals(login)) {
                    // An account of type "T" named "user1" gives "T/user1".
                    return account.type + "/" + account.name;
                }
            }
            return null;
        }
    }
}
