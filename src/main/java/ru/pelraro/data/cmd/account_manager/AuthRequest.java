/*
 * Builder-style request that adds an account through AccountManagerWrapper. Only when adding
 * succeeds does it store each queued extra as user data on that account.
 */
package ru.pelraro.data.cmd.account_manager;

import android.accounts.Account;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.auth.AccountManagerWrapper;

public class AuthRequest {
	private final AccountManagerWrapper authenticator;
	final Account account;
	final String authTokenType;
	private final Map<String, String> extras = new HashMap<>();

	public AuthRequest(AccountManagerWrapper authenticator, Account account, String authTokenType) {
		this.authenticator = authenticator;
		this.account = account;
		this.authTokenType = authTokenType;
	}

	public AuthRequest putExtra(String key, String value) {
		// A repeated key replaces the earlier value, so only the last value for a key is written.
		extras.put(key, value);
		return this;
	}

	public boolean perform() {
		// If addAccount returns false, no extras are written and perform returns false.
		if (authenticator.addAccount(account, authTokenType, (Bundle) null)) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				authenticator.setUserData(account, entry.getKey(), entry.getValue());
			}
			return true;
		}
		return false;
	}
}
