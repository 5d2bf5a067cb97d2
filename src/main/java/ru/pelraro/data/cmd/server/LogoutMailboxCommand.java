package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Log;

public class LogoutMailboxCommand extends TornadoLogoutRequestCommand {
    private final static Log log = Log.getLog(LogoutMailboxCommand.class);

    /**
     * Logs out using the session token cached for the mailbox login: the "ru.pelraro" token of a cookie login, or
     * the access token of a login by token, as the other requests fall back to it. The peek does not request a new
     * token, so the token may be null when none is cached.
     */
    public LogoutMailboxCommand(Context context, MailboxProfile mailbox) {
        super(context, new Params(sessionToken(Authenticator.getAccountManagerWrapper(context.getApplicationContext()),
                new Account(mailbox.getLogin(), "com.my.mail"))));
    }

    private static String sessionToken(AccountManagerWrapper manager, Account account) {
        String token = manager.peekAuthToken(account, "ru.pelraro");
        return !TextUtils.isEmpty(token) ? token : manager.peekAuthToken(account, "ru.pelraro.oauth2.access");
    }
}
