/*
 * Renews the token of one account and token type through the Android account manager. It runs on
 * the NETWORK executor because blockingGetAuthToken blocks. The flow is: check the login,
 * invalidate the cached token, ask for a new one, fall back to the session for an mpop type, then
 * wrap the token in OK or the reason in ERROR. Params gives equality by login and type, so two
 * refreshes with the same pair compare equal.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.LoggedCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Replaces a token that the server refused, or gets one the account lacks: drops it from the
 * account manager and asks the account's authenticator for a new one; an mpop token comes from the
 * session the account logged in with. OK carries the new token; ERROR means the account has to
 * log in again.
 */
@LogConfig(logLevel = Level.D, logTag = "RefreshExternalToken")
public class RefreshExternalToken extends LoggedCommand<RefreshExternalToken.Params, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(RefreshExternalToken.class);

    private final Context context;
    private final ServerConfig serverConfig;

    public RefreshExternalToken(Context context, Params params, ApiConfig apiConfig, ServerConfig serverConfig) {
        super(params);
        // Keeps only the application context.
        this.context = context.getApplicationContext();
        this.serverConfig = serverConfig;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        String login = getParams().getLogin();
        String tokenType = getParams().getTokenType();
        // An empty or null login returns ERROR before the account manager is touched.
        if (TextUtils.isEmpty(login)) {
            return new CommandStatus.ERROR<>("No account to refresh " + tokenType);
        }
        AccountManager manager = AccountManager.get(context);
        // The account is identified by its login and the account type from the server config.
        Account account = new Account(login, serverConfig.getAccountType());
        String oldToken = manager.peekAuthToken(account, tokenType);
        // Invalidating the cached token first keeps blockingGetAuthToken from returning the same
        // token the server refused. When nothing is cached, nothing is invalidated.
        if (oldToken != null) {
            manager.invalidateAuthToken(account.type, oldToken);
        }
        try {
            // Passing false for notifyAuthFailure means no notification is posted when the account
            // needs its credentials again; the failure comes back as a result instead.
            String token = manager.blockingGetAuthToken(account, tokenType, false);
            // The session fallback is used only for mpop token types, and only when the
            // authenticator gave nothing. A null from mpopFromSession leads to the final ERROR
            // below.
            if (TextUtils.isEmpty(token) && ServerCommand.isMpopToken(tokenType)) {
                token = ServerCommand.mpopFromSession(manager, account);
            }
            if (!TextUtils.isEmpty(token)) {
                LOG.d("Token " + tokenType + " refreshed for " + login);
                return new CommandStatus.OK<>(token);
            }
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            LOG.w("Unable to refresh " + tokenType + " for " + login, e);
            return new CommandStatus.ERROR<>(e);
        }
        // Reached when neither the authenticator nor the session gave a token.
        return new CommandStatus.ERROR<>("No new " + tokenType + " for " + login);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Picks the executor registered under "NETWORK", because blockingGetAuthToken waits for
        // the account manager.
        return context.getExecutor("NETWORK");
    }

    public static class Params {
        private final String login;
        private final String tokenType;

        public Params(String login, String tokenType) {
            this.login = login;
            this.tokenType = tokenType;
        }

        public String getLogin() {
            return login;
        }

        public String getTokenType() {
            return tokenType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            return TextUtils.equals(login, params.login) && TextUtils.equals(tokenType, params.tokenType);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, with 0 standing for a null field. Example:
            // Params(null, null) hashes to 0.
            return 31 * (login != null ? login.hashCode() : 0) + (tokenType != null ? tokenType.hashCode() : 0);
        }
    }
}
