package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Google accounts on the device that have not been added to the app yet.
 */
public final class AccountHelper {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String APP_ACCOUNT_TYPE = "com.my.mail";

    private AccountHelper() {
    }

    public static Set<String> getFreeGoogleAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Set<String> added = new HashSet<>();
        for (Account account : accountManager.getAccountsByType(APP_ACCOUNT_TYPE)) {
            added.add(account.name.toLowerCase(Locale.ROOT));
        }
        Set<String> free = new LinkedHashSet<>();
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (!added.contains(account.name.toLowerCase(Locale.ROOT))) {
                free.add(account.name);
            }
        }
        return free;
    }
}
