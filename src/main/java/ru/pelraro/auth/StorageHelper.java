/*
 * Wraps AccountManager user-data reads and writes behind one application context, so a helper made
 * from an activity does not keep that activity alive.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads and writes account user data in the platform account store.
 */
public class StorageHelper {

    private final Context mContext;

    public StorageHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public String read(Account account, String key) {
        // Returns null when the account has no value under the key.
        return AccountManager.get(mContext).getUserData(account, key);
    }

    public void write(Account account, String key, String value) {
        AccountManager.get(mContext).setUserData(account, key, value);
    }
}
