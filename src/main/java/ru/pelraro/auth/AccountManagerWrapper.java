/*
 * Gathers every account operation the app uses into one interface so callers can work with either
 * implementation. Most methods mirror the AccountManager method of the same name and arguments,
 * and the asynchronous ones return an AccountManagerFuture whose result can also reach a callback
 * on the given handler. A few methods add app rules: the listings drop malformed accounts,
 * resetAccount invalidates several token types at once, and user-data writes notify listeners
 * registered per key.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * The app's access to the platform accounts. AccountManagerWrapperImpl is the plain implementation,
 * CachingAccountManagerWrapper the one the application holds.
 */
public interface AccountManagerWrapper {

    AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler);

    AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    /**
     * With notifyAuthFailure true, the platform posts a notification when the authenticator needs
     * the user, instead of starting a login screen. The handler chooses the thread the callback
     * runs on.
     */
    AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler);

    /**
     * Starts a token request; with an activity the login screen can be shown for it.
     */
    AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler);

    /**
     * Blocks until the token is there; null when it is not. Not for the main thread.
     */
    String getAuthToken(Account account, String authTokenType);

    /**
     * Here and in getAccounts(String), AccountManagerWrapperImpl drops MAIL_RU accounts whose name
     * is empty or has no '@'.
     */
    Account[] getAccountsByType(String type);

    Account[] getAccounts(String type);

    /**
     * Adds the account with its password; false when it could not be added.
     */
    boolean addAccount(Account account, String password, Bundle extras);

    /**
     * Forgets the account's tokens, so that the next token request logs in again.
     */
    void resetAccount(Account account);

    /**
     * Loads the account list before it is read.
     */
    void prepare();

    Account[] getAccounts();

    String peekAuthToken(Account account, String authTokenType);

    void invalidateAuthToken(String accountType, String authToken);

    void setPassword(Account account, String password);

    String getPassword(Account account);

    void clearPassword(Account account);

    void setAuthToken(Account account, String authTokenType, String authToken);

    /**
     * AccountManagerWrapperImpl sends addAccount(Account, String, Bundle) straight to this method.
     * Neither form involves the authenticator or a login screen.
     */
    boolean addAccountExplicitly(Account account, String password, Bundle extras);

    String getUserData(Account account, String key);

    void setUserData(Account account, String key, String value);

    /**
     * A key's listeners run after setUserData writes that key. In AccountManagerWrapperImpl, no
     * other write of user data reaches them.
     */
    void addUserDataListener(String key, UserDataListener listener);

    void release();

    AccountManager getAccountManager();

    /**
     * The valid accounts of the app's own type.
     */
    List<Account> getMailAccounts();

    boolean hasAccount(String login);
}
