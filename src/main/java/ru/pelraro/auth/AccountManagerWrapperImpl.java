/*
 * Forwards each call to the platform AccountManager, which is fetched again on every call, and
 * adds a little app logic on top. The listings pass through filterValidAccounts. The blocking
 * token call turns its checked errors into null. resetAccount invalidates the stored tokens of
 * three types. setUserData calls listeners held in a map that lives only in this object, so only
 * writes made through this wrapper reach them.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.pelraro.util.log.Log;

/**
 * Thin adapter over the platform AccountManager; only the account listing calls filter their
 * results, and only setUserData notifies listeners.
 */
public class AccountManagerWrapperImpl implements AccountManagerWrapper {
	private static final Log LOG = Log.getLog(AccountManagerWrapperImpl.class);
	/**
	 * The token types that resetAccount invalidates, in this order.
	 */
	private static final String[] RESET_TOKEN_TYPES = {"ru.pelraro", "ru.pelraro.oauth2.access", "ru.pelraro.oauth2.refresh"};

	/**
	 * Only its application context is used, to fetch the AccountManager.
	 */
	private final Context context;
	/**
	 * Listeners keyed by user-data key; the map and lists are not synchronized, so registration
	 * and notification must happen on one thread or under outside locking.
	 */
	private final Map<String, List<UserDataListener>> userDataListeners;

	public AccountManagerWrapperImpl(Context context) {
		this.context = context;
		this.userDataListeners = new HashMap<>();
	}

	@Override
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
		return getAccountManager().removeAccount(account, callback, handler);
	}

	@Override
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		return getAccountManager().addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
	}

	@Override
    public AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		return getAccountManager().updateCredentials(account, authTokenType, options, activity, callback, handler);
	}

	@Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
		return getAccountManager().getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
	}

	@Override
	public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		return getAccountManager().getAuthToken(account, authTokenType, options, activity, callback, handler);
	}

	@Override
	public String getAuthToken(Account account, String authTokenType) {
		try {
			// notifyAuthFailure is false, so the platform posts no notification. Cancellation, I/O
			// and authenticator errors are all logged with the token type and returned as null, so
			// callers cannot tell a failure from a missing token.
			return getAccountManager().blockingGetAuthToken(account, authTokenType, false);
		} catch (OperationCanceledException | IOException | AuthenticatorException e) {
			LOG.w("Cannot get token " + authTokenType, e);
			return null;
		}
	}

	@Override
	public Account[] getAccounts(String type) {
		// Same result as getAccountsByType, including its filtering.
		return getAccountsByType(type);
	}

	@Override
	public boolean addAccount(Account account, String password, Bundle extras) {
		// Forwards to addAccountExplicitly, so the authenticator and the login screen are not
		// involved. false means the platform refused the account, for instance because it already
		// exists.
		return addAccountExplicitly(account, password, extras);
	}

	@Override
	public void resetAccount(Account account) {
		// Only tokens the platform already stores are invalidated. For example, if a token is
		// stored only for the second type, exactly one invalidateAuthToken call is made. The
		// account's own type is used when invalidating.
		for (String tokenType : RESET_TOKEN_TYPES) {
			String token = peekAuthToken(account, tokenType);
			if (token != null) {
				invalidateAuthToken(account.type, token);
			}
		}
	}

	@Override
	public void prepare() {
		// The returned array is discarded; the only effect of this call is the platform read it
		// makes.
		getAccounts();
	}

	@Override
    public Account[] getAccountsByType(String type) {
		// Both listing methods pass the platform's array through filterValidAccounts, so the
		// returned array may be shorter than the platform's.
		return filterValidAccounts(getAccountManager().getAccountsByType(type));
	}

	@Override
    public Account[] getAccounts() {
		return filterValidAccounts(getAccountManager().getAccounts());
	}

	@Override
    public String peekAuthToken(Account account, String authTokenType) {
		return getAccountManager().peekAuthToken(account, authTokenType);
	}

	@Override
    public void invalidateAuthToken(String accountType, String authToken) {
		getAccountManager().invalidateAuthToken(accountType, authToken);
	}

	@Override
    public void setPassword(Account account, String password) {
		getAccountManager().setPassword(account, password);
	}

	@Override
    public String getPassword(Account account) {
		return getAccountManager().getPassword(account);
	}

	@Override
    public void clearPassword(Account account) {
		getAccountManager().clearPassword(account);
	}

	@Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
		getAccountManager().setAuthToken(account, authTokenType, authToken);
	}

	@Override
    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
		return getAccountManager().addAccountExplicitly(account, password, extras);
	}

	@Override
    public String getUserData(Account account, String key) {
		return getAccountManager().getUserData(account, key);
	}

    @Override
    public void setUserData(Account account, String key, String value) {
        getAccountManager().setUserData(account, key, value);
		// Listeners run after the platform write, on the caller's thread, so a listener reading
		// the key back sees the new value.
		notifyUserDataListeners(account, key, value);
	}

	/**
	 * Only listeners registered for exactly this key are called, in registration order; no
	 * listeners for a key means nothing happens.
	 */
	protected void notifyUserDataListeners(Account account, String key, String value) {
		// containsKey guards the get, because a key that was never registered maps to null. A
		// registered key's list is never empty, since entries are only ever added.
		if (userDataListeners.containsKey(key)) {
			for (UserDataListener listener : userDataListeners.get(key)) {
				listener.onUserDataChanged(account, key, value);
			}
		}
	}

	@Override
	public void addUserDataListener(String key, UserDataListener listener) {
		// The same listener may be added twice for one key and is then called twice per change.
		if (userDataListeners.containsKey(key)) {
			userDataListeners.get(key).add(listener);
		} else {
			// A LinkedList keeps registration order, and notifyUserDataListeners follows that
			// order.
			List<UserDataListener> list = new LinkedList<>();
			list.add(listener);
			userDataListeners.put(key, list);
		}
	}

	/**
	 * Does nothing; registered listeners stay in the map.
	 */
	@Override
    public void release() {

    }

	/**
	 * Looked up on every call through the application context, so no Activity is held by the
	 * manager.
	 */
	@Override
	public AccountManager getAccountManager() {
		return AccountManager.get(context.getApplicationContext());
	}

	@Override
	public List<Account> getMailAccounts() {
		// Wraps the filtered array in a fixed-size list, so add or remove on the result throws
		// UnsupportedOperationException.
		return Arrays.asList(getAccountsByType(Authenticator.ValidAccountTypes.MAIL_RU.getValue()));
	}

	@Override
	public boolean hasAccount(String login) {
		for (Account account : getMailAccounts()) {
			if (account.name.equals(login)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new array holding only accounts that pass isValidAccount, in the same order; an
	 * empty input gives an empty array.
	 */
	public static Account[] filterValidAccounts(Account[] accounts) {
		// The accounts are copied into an ArrayList, because a list from Arrays.asList cannot
		// remove elements through its iterator.
		List<Account> list = new ArrayList<>(Arrays.asList(accounts));
		for (Iterator<Account> it = list.iterator(); it.hasNext();) {
			Account account = it.next();
			if (!isValidAccount(account)) {
				it.remove();
			}
		}
		// The array is sized to the list, so toArray fills and returns that same array.
		accounts = list.toArray(new Account[list.size()]);
		return accounts;
	}

	/**
	 * Accounts of any type other than MAIL_RU always pass; a MAIL_RU account passes only if its
	 * name is non-empty and contains "@", so "user@host" stays and "user" is dropped.
	 */
	private static boolean isValidAccount(Account account) {
		return !Authenticator.ValidAccountTypes.MAIL_RU.getValue().equals(account.type) ||
				(!TextUtils.isEmpty(account.name) && account.name.contains("@"));
	}
}
