/*
 * Callbacks for the three outcomes of loading accounts: a list, none, or retry.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import java.util.List;

interface AccountsListener {
    void onAccountsLoaded(List<Account> accounts);
    void onEmpty();
    void onRetry();
}
