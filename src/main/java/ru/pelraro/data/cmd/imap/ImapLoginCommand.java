/*
 * Runs on the IMAP executor. It closes any connected previous store, creates a session and store
 * through SessionFactory.IMAP, connects to the incoming endpoint and maps the outcome to a status.
 * An authentication failure becomes NO_AUTH carrying a NoAuthInfo; any other messaging failure is
 * logged and becomes ERROR.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.NonNull;

import com.sun.mail.imap.IMAPStore;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Connects an IMAP store with the credentials. An already connected store passed in is closed
 * first, so a re-login gets a fresh connection. The result is OK with the connected IMAPStore,
 * NO_AUTH when the server rejects the login, or ERROR.
 */
@LogConfig(logLevel = Level.D, logTag = "ImapLoginCommand")
public class ImapLoginCommand extends Command<ImapCredentials, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(ImapLoginCommand.class);

    private final ImapAccountManager accountManager;
    /**
     * Store from an earlier login, or null when the two-argument constructor is used.
     */
    private final IMAPStore previousStore;

    public ImapLoginCommand(ImapCredentials credentials, ImapAccountManager accountManager) {
        this(credentials, accountManager, null);
    }

    public ImapLoginCommand(ImapCredentials credentials, ImapAccountManager accountManager, IMAPStore previousStore) {
        super(credentials);
        this.accountManager = accountManager;
        this.previousStore = previousStore;
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        ImapCredentials credentials = getParams();
        // The old store is closed before the new connection is attempted, so it is closed even
        // when the new login fails.
        closePrevious();
        try {
            Session session = SessionFactory.IMAP.create(credentials);
            IMAPStore store = (IMAPStore) session.getStore(SessionFactory.IMAP.getTransportName(credentials));
            Endpoint endpoint = credentials.getIncomingEndpoint();
            // Host and port come from the incoming endpoint; the login and password come from the
            // credentials.
            store.connect(endpoint.getHost(), endpoint.getPort(), credentials.getLogin(), credentials.getPassword());
            return new CommandStatus.OK<>(store);
        } catch (AuthenticationFailedException e) {
            LOG.w("IMAP login rejected for " + credentials.getLogin(), e);
            // The NO_AUTH info names the login and an ImapRefreshTokenFactory; the third argument
            // is null.
            return new NetworkCommandStatus.NO_AUTH<>(new NoAuthInfo(credentials.getLogin(), new ImapRefreshTokenFactory(), null));
        } catch (MessagingException e) {
            LOG.e("IMAP login failed for " + credentials.getLogin(), e);
            return new CommandStatus.ERROR<>();
        }
    }

    private void closePrevious() {
        // A store that is not connected is left alone. A failure while closing is logged as a
        // warning and the login continues.
        if (previousStore != null && previousStore.isConnected()) {
            try {
                previousStore.close();
            } catch (MessagingException e) {
                LOG.w("Unable to close previous store", e);
            }
        }
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IMAP");
    }
}
