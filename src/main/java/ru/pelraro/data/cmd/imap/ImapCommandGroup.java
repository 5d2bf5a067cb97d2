/*
 * Base command group that authenticates to an IMAP account and then lets subclasses queue work
 * against the logged-in store. The constructor queues provider selection, and each OK result
 * drives the next step: provider, then credentials, then login, then onStoreReady, where
 * subclasses add their commands. Any ERROR result from a child aborts the group by clearing queued
 * commands and recording that status, which then replaces the group result. Bad IMAP sessions are
 * rewrapped so that a network error can rerun login with the stored credentials.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.Timestamp;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImapCommandGroup")
public class ImapCommandGroup extends AuthorizedCommandImpl {
    private static final Log log = Log.getLog(ImapCommandGroup.class);

    private final ImapAccountManager settings;
    private IMAPStore store;
    /**
     * Set only by abortWith; when non-null it is returned by onExecute and getStatus instead of
     * the normal result.
     */
    private CommandStatus<?> status;
    private ImapCredentials credentials;
    private ProviderInfo selectedProvider;

    public ImapCommandGroup(Context context, String login, Timestamp timestamp) {
        super(context, login, timestamp);
        settings = ImapAccountManagerFactory.createDefault(context);
        addCommand(new SelectImapProviderCmd(settings, login));
    }

    public IMAPStore getStore() {
        return store;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T handled = super.onExecuteCommand(cmd, context);
        // Cancelled children are ignored so that a cancelled step does not advance the chain.
        if (cmd instanceof SelectImapProviderCmd && handled instanceof CommandStatus.OK && !cmd.isCancelled()) {
            selectedProvider = (ProviderInfo) ((CommandStatus<?>) handled).getData();
            addCommand(new ResolveCredentialsCommand(getLogin(), settings, selectedProvider));
        } else if (cmd instanceof ResolveCredentialsCommand && handled instanceof CommandStatus.OK && !cmd.isCancelled()) {
            onCredentials((ImapCredentials) ((CommandStatus<?>) handled).getData());
        } else if (cmd instanceof ImapLoginCommand && handled instanceof CommandStatus.OK && !cmd.isCancelled()) {
            final IMAPStore authorisedStore = (IMAPStore) ((CommandStatus<?>) handled).getData();
            // Only the first successful login assigns the store and calls onStoreReady; a later
            // login, as during reauthorization, does not queue the work again.
            if (this.store == null) {
                store = authorisedStore;
                onStoreReady(store);
            }
        }

        // This check runs before subclass handling, since subclasses call this method first.
        if (handled instanceof CommandStatus.ERROR) {
            abortWith((CommandStatus<?>) handled);
        }
        return handled;
    }

    protected void onStoreReady(IMAPStore store) {
    }

    protected void onCredentials(ImapCredentials credentials) {
        this.credentials = credentials;
        // On the first pass store is still null here.
        addCommand(new ImapLoginCommand(this.credentials, settings, store));
    }

    protected void abortWith(CommandStatus<?> status) {
        removeAllCommands();
        this.status = status;
        if (status instanceof CommandStatus.OK) {
            // Aborting with an OK status is logged as a warning together with the current stack.
            log.w("Aborting command with status " + status, new Throwable());
        }
    }

    @Override
    protected Object onExecute(CommandContext cmdContext) {
        super.onExecute(cmdContext);
        return status == null ? getResult() : status;
    }

    @Override
    protected void onBadSession(NetworkCommandStatus.BAD_SESSION<?> status) {
        String apiName = status.getAuthInfo().getSessionApiName();
        // Matches the api name returned by ImapRefreshTokenFactory; such sessions are rewrapped
        // with a BadSessionError built from the stored credentials.
        if ("IMAP".equals(apiName)) {
            super.onBadSession(new NetworkCommandStatus.BAD_SESSION<>(new BadSessionError()));
        } else {
            super.onBadSession(status);
        }
    }

    @Override
    protected void onNetworkError(NoAuthInfo authInfo) {
        // Retries login with the saved credentials and the current store instead of using the
        // default handling.
        if (authInfo instanceof BadSessionError) {
            ImapLoginCommand cmd = new ImapLoginCommand(this.credentials, settings, store);
            reauthorize(cmd);
        } else {
            super.onNetworkError(authInfo);
        }
    }

    @Override
    public CommandStatus<?> getStatus() {
        return status == null ? new CommandStatus.OK<>() : status;
    }

    protected ProviderInfo getProvider() {
        return selectedProvider;
    }

    @Override
    protected void deliverResult(CommandStatus<?> result) {
        // Shares this lock with onCancelled, so delivery and cancellation do not interleave; a
        // cancelled group delivers nothing here.
        synchronized (this) {
            if (!isCancelled()) {
                super.deliverResult(result);
            }
        }
    }

    @Override
    public void onCancelled() {
        synchronized (this) {
            super.onCancelled();
            setResult(new CommandStatus.CANCELLED<>());
        }
    }

    private class BadSessionError extends NoAuthInfo {
        public BadSessionError() {
            // Reads the outer credentials, so it can only be created after onCredentials has run.
            super(credentials.getLogin(), new ImapRefreshTokenFactory(), credentials.getPassword());
        }
    }
}
