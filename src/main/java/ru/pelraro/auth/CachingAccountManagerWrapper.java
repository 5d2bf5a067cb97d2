/*
 * Wraps the platform AccountManager with an in-memory cache of accounts grouped by type, and
 * routes user data to a separate AccountStorage instead of the platform store. Reads fill the
 * cache lazily from AccountManager when it has nothing for the request. Adding an account updates
 * the cache, while removing one clears it and rebuilds it through release once removal finishes.
 * The map, the storage and the full-listing flag are guarded by one lock whose monitor is
 * reentrant, so the cache helpers may call each other while holding it.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CachingAccountManagerWrapper")
public class CachingAccountManagerWrapper extends AccountManagerWrapperImpl {
	private final Context context;
	private final AccountStorage storage;
	/**
	 * Key is the account type; every stored set holds at least one account, since sets are only
	 * created while adding one.
	 */
	private final Map<String, Set<Account>> accountsByType;
	private Log log = Log.getLog(CachingAccountManagerWrapper.class);
	private final Object lock = new Object();
	/**
	 * Guarded by lock; true only after a full listing has filled the cache.
	 */
	private boolean allAccountsCached;

	public CachingAccountManagerWrapper(Context context) {
		super(context);
		this.context = context;
        storage = new AccountStorage(new StorageHelper(context));
		accountsByType = new HashMap<>();
	}

	public AccountManager getAccountManager() {
		return AccountManager.get(context.getApplicationContext());
	}

	@Override
	@Deprecated
	public AccountManagerFuture<Boolean> removeAccount(final Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
		log.i("Removing account " + account);
		// The cache is dropped before removal starts, and CacheResettingCallback refills it once
		// the platform reports the result.
		clearCache();
		// The removal mark goes to the platform user data directly, not to the AccountStorage that
		// getUserData reads.
		getAccountManager().setUserData(account, "mark_to_remove", "remove_it");
		return super.removeAccount(account, new CacheResettingCallback<>(callback, this), handler);
	}

	@Override
    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
		boolean result = getAccountManager().addAccountExplicitly(account, password, extras);
		// An empty cache is left empty so the next read fetches a full, fresh list rather than one
		// holding only this account.
		if (result && !accountsByType.isEmpty()) {
			cacheAccount(account);
		}
		return result;
	}

	@Override
	public void release() {
		resetCache();
	}

	@Override
    public Account[] getAccountsByType(String type) {
		Account[] cached;
		cached = getCachedAccounts(type);
		// An empty result looks the same as an uncached type, and cacheAccountsByType skips empty
		// arrays, so a type with no accounts is fetched from AccountManager on every call.
		if (cached.length == 0) {
			Account[] accounts = getAccountManager().getAccountsByType(type);
			cacheAccountsByType(accounts, type);
			return accounts;
		}
		return cached;
	}

	@Override
    public Account[] getAccounts() {
		// The cache counts as full only after a full listing has filled it, so types cached by
		// getAccountsByType alone do not satisfy this call.
		Account[] cached;
		synchronized (lock) {
			cached = allAccountsCached ? getAllCachedAccounts() : new Account[0];
		}
		// If a full listing found no accounts, the flag is set but the cache stays empty, so each
		// later call queries AccountManager again.
		if (cached.length == 0) {
			Account[] accounts = getAccountManager().getAccounts();
			cacheAccounts(accounts);
			return accounts;
		}
		return cached;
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
		String password = getAccountManager().getPassword(account);
		// For accounts whose stored type is DEFAULT, the password text is registered as a Log
		// constraint before it is returned.
		if (password != null && isDefaultType(this, account)) {
			Log.addConstraint(Constraints.newTextConstraint(password));
		}
		return password;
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
    public String getUserData(Account account, String key) {
		synchronized (lock) {
			return storage.getUserData(account, key);
		}
	}

	@Override
    public void setUserData(Account account, String key, String value) {
		synchronized (lock) {
			storage.setUserData(account, key, value);
			// Listeners are called while the lock is still held, so they run after the value is
			// stored and before another thread can change it through this wrapper.
			notifyUserDataListeners(account, key, value);
		}
	}

	protected Account[] getCachedAccounts(String type) {
		synchronized (lock) {
			Set<Account> accounts = accountsByType.get(type);
			if (accounts != null) {
				return accounts.toArray(new Account[accounts.size()]);
			} else {
				return new Account[0];
			}
		}
	}

	protected Account[] getAllCachedAccounts() {
		Set<Account> result = new HashSet<>();
		synchronized (lock) {
			for (Set<Account> accounts : accountsByType.values()) {
				result.addAll(accounts);
			}
		}
		return result.toArray(new Account[result.size()]);
	}

	protected void cacheAccount(Account account) {
		synchronized (lock) {
			Set<Account> set = accountsByType.get(account.type);
			if (set == null) {
				set = new HashSet<>();
				accountsByType.put(account.type, set);
			}
			set.add(account);
		}
	}

	protected void cacheAccountsByType(Account[] accounts, String type) {
		synchronized (lock) {
			if (accounts != null && accounts.length != 0) {
				Set<Account> cachedAccounts = accountsByType.get(type);
				if (cachedAccounts == null) {
					cachedAccounts = new HashSet<>(accounts.length);
					accountsByType.put(type, cachedAccounts);
				}
				Collections.addAll(cachedAccounts, accounts);
			}
		}
	}

	protected void cacheAccounts(Account[] accounts) {
		synchronized (lock) {
			for (Account account : accounts) {
				cacheAccount(account);
			}
			// Only this full-listing path sets the flag that getAccounts requires; per-type
			// caching never does.
			allAccountsCached = true;
		}
	}

	protected void clearCache() {
		synchronized (lock) {
			accountsByType.clear();
			storage.clear();
			allAccountsCached = false;
		}
	}

	protected void resetCache() {
		synchronized (lock) {
			// Runs under the lock so no other thread can read the cache between clearing and
			// refilling it; getAccounts re-enters the same lock.
			clearCache();
			getAccounts();
		}
	}

    public static boolean isDefaultType(AccountManagerWrapper phone, Account account) {
        // Reads the type through the wrapper's getUserData, which here is the AccountStorage;
        // Type.valueOf throws IllegalArgumentException for a stored name that is not a Type
        // constant.
        String type = phone.getUserData(account, "type");
        return type != null && Authenticator.Type.valueOf(type).equals(Authenticator.Type.DEFAULT);
	}

	static class CacheResettingCallback<V> implements AccountManagerCallback<V> {
		private final AccountManagerCallback<V> callback;
		private final CachingAccountManagerWrapper owner;

		CacheResettingCallback(AccountManagerCallback<V> callback, CachingAccountManagerWrapper owner) {
			this.callback = callback;
			this.owner = owner;
		}

		@Override
		public void run(AccountManagerFuture<V> future) {
			// The cache is rebuilt before the caller's callback runs, so the callback sees a cache
			// refilled from AccountManager.
			owner.release();
			if (callback != null) {
				callback.run(future);
			}
		}
	}
}
