/*
 * A single callback that receives the account, the key written and its new value.
 */
package ru.pelraro.auth;

import android.accounts.Account;

/**
 * Told when a user-data value of an account is written.
 */
public interface UserDataListener {
    void onUserDataChanged(Account account, String key, String value);
}
