/*
 * Keeps a per-login token in the Android account's user data under three keys: the token, its
 * lifetime in seconds and the local save time in milliseconds. findToken returns the stored token
 * only while it is fresh; otherwise it starts an asynchronous server request through refreshToken
 * and returns null, so the new token is available only on a later call. refreshToken sends the
 * request through a ClassCommandFilter and, when the result reports success, saveToken writes all
 * three keys. Both public methods build the account the same way, so they read and write the same
 * user data.
 */
package ru.pelraro.logic.navigation;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.AutogenTokenRequest;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableResult;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.utils.Locator;

public class ClickerTokenManager implements ClickerTokenStore {

    private Context context;

    public ClickerTokenManager(Context context) {
        this.context = context;
    }

    public static ClickerTokenStore from(Context context) {
        // Returns the instance registered with the Locator for this context, not a new manager.
        return Locator.from(context).locate(ClickerTokenStore.class);
    }

    @Nullable
    @Override
    public String findToken(String login) {
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper accountManager = Authenticator.getManagerWrapper(context);

        // A stale or missing token yields null now while a refresh runs in the background.
        if (isTokenFresh(account, accountManager)) {
            return accountManager.getUserData(account, "clicker_token");
        } else {
            refreshToken(login);
            return null;
        }
    }

    private boolean isTokenFresh(Account account, AccountManagerWrapper accountManager) {
        String tokenTs = accountManager.getUserData(account, "clicker_token_updated");
        // Fresh means save time plus lifetime is still in the future, e.g. saved at 1000000 ms
        // with ttl 3600 s stays fresh until 4600000 ms; an empty save time counts as stale.
        return !TextUtils.isEmpty(tokenTs)
                && (Long.parseLong(tokenTs) + TimeUnit.SECONDS.toMillis(Long.parseLong(accountManager.getUserData(account, "clicker_token_ttl"))) > System.currentTimeMillis());
    }

    @Override
    public void refreshToken(String login) {
        Account account = new Account(login, "com.my.mail");
        AccountManagerWrapper accountManager = Authenticator.getManagerWrapper(context);

        // Freshness is checked again here because refreshToken is public and can be called
        // directly.
        if (!isTokenFresh(account, accountManager)) {
            Timestamp timestamp = MailboxUtils.toServerApi(
                    BaseMailboxContext.fromAccount(account, context));
            ClassCommandFilter filter = new ClassCommandFilter(
                    context,
                    AutogenTokenRequest.class,
                    login,
                    timestamp);
            filter.addCommand(new AutogenTokenRequest(context, new ServerCommandEmailParams(login, timestamp)));
            // The callback runs on the direct executor, so saveToken runs on whatever thread
            // delivers the result.
            filter.execute(RequestArbiter.getInstance(context)).observe(Dispatchers.directExecutor(),
                    new ObservableResult.CommandCallback<Object>() {
                        @Override
                        public void onDone(Object result) {
                            // Only a result that ApiStatus reports as OK is unpacked and stored;
                            // other outcomes change nothing.
                            if (ApiStatus.statusOK(result)) {
                                AutogenTokenRequest.AutogenResult tokenResult =
                                        (AutogenTokenRequest.AutogenResult) ((CommandStatus.OK) result).getData();
                                saveToken(account, accountManager, tokenResult);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        }
    }

    private void saveToken(Account account, AccountManagerWrapper accountManager, AutogenTokenRequest.AutogenResult tokenResult) {
        accountManager.setUserData(account, "clicker_token", tokenResult.getToken());
        accountManager.setUserData(account, "clicker_token_ttl", String.valueOf(tokenResult.getTtl()));
        // The save time is taken locally when the result arrives, so the lifetime counts from that
        // moment.
        accountManager.setUserData(account, "clicker_token_updated", String.valueOf(System.currentTimeMillis()));
    }
}
