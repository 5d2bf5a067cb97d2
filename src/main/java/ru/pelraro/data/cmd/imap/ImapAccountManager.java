/*
 * Declares the account operations the IMAP commands use: auth token lookup, account type, adding
 * and removing accounts, and a worker-thread provider lookup that may return null.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import ru.pelraro.auth.Authenticator;

public interface ImapAccountManager {

    String getAuthToken(Account account, boolean notifyAuthFailure);

    Authenticator.Type getAccountType(Account account);

    void addAccount(Account account);

    void removeAccount(Account account);

    @WorkerThread
    @Nullable
    ImapProviderInfo getProviderInfo(Account account);
}
