/*
 * Stores each token pair event as an auth token on one account, using the event name as the token
 * type and a combined value from TokenPairFactory.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "DefaultTokenPairListener")
public class DefaultTokenPairListener implements TokenPairs.TokenPairListener {
	private static final Log log = Log.getLog(DefaultTokenPairListener.class);
	private final AccountManagerWrapper accountManagerApi;
	private final Account account;

	public DefaultTokenPairListener(AccountManagerWrapper accountManagerApi, Account account) {
		this.accountManagerApi = accountManagerApi;
		this.account = account;
	}

	@Override
	public void onSent(String sent, String bounce) {
		dispatchTokenPair(sent, bounce, "ru.pelraro.security.sent");
	}

	@Override
	public void onMoved(String move, String bounce) {
		dispatchTokenPair(move, bounce, "ru.pelraro.security.move");
	}

	@Override
	public void onBounced(String bounce, String move) {
		// Here the bounce token is passed first and the move token second, the reverse of onMoved,
		// so the order inside the pair follows the event.
		dispatchTokenPair(bounce, move, "ru.pelraro.security.bounce");
	}


	private void dispatchTokenPair(String token, String another, String eventName) {
		accountManagerApi.setAuthToken(
				account,
				eventName,
				TokenPairFactory.create(token, another));
	}
}
