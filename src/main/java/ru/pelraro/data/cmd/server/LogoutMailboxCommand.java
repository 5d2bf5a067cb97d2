package ru.pelraro.data.cmd.server;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Log;

public class LogoutMailboxCommand extends TornadoLogoutRequestCommand {
    private final static Log log = Log.getLog(LogoutMailboxCommand.class);

    /**
     * Logs out using whatever token is cached for the mailbox login under the "ru.pelraro" token
     * type. The peek does not request a new token, so the token may be null when none is cached.
     */
    public LogoutMailboxCommand(Context context, MailboxProfile mailbox) {
        super(context, new Params(Authenticator.getAccountManagerWrapper(context.getApplicationContext())
                .peekAuthToken(new Account(mailbox.getLogin(), "com.my.mail"), "ru.pelraro")));
    }
}
