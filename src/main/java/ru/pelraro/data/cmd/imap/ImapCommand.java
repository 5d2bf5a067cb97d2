/*
 * Runs a mail command on the "IMAP" executor against an IMAPStore that is already connected and
 * passed in by the caller. onExecute goes to runCommand, which calls the subclass's
 * executeWithStore only while the store is connected. runCommand maps the outcome to a
 * CommandStatus: OK with the value, BAD_SESSION when not connected, CANCELLED on
 * CancelledException, and ERROR on MessagingException or IOException. On those paths it writes a
 * "result" entry into the logger parameters. The class also gives subclasses a lazily created
 * ImapValuesConverter and helpers that close a folder only if it is open.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.NonNull;

import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.LoggedCommand;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.SessionApi;
import ru.pelraro.network.SessionListener;
import ru.pelraro.serverapi.AuthorizationAware;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapCommand", logLevel = Level.D)
abstract class ImapCommand<P, V> extends LoggedCommand<P, CommandStatus<? extends V>> implements SessionListener, AuthorizationAware {

    private static final Log LOG = Log.getLog(ImapCommand.class);
    private final IMAPStore store;
    /**
     * Created on first use by the synchronized getter, so concurrent first calls share a single
     * instance.
     */
    private ImapValuesConverter valuesConverter;

    @Override
    protected CommandStatus<? extends V> onExecute(CommandContext context) {
        return runCommand(context);
    }

    public ImapCommand(P params, IMAPStore store) {
        super(params);
        this.store = store;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IMAP");
    }

    public SessionApi createConnectionData() {
        // Goes into the NoAuthInfo of a BAD_SESSION status so that the session can be
        // re-established.
        return new ImapRefreshTokenFactory();
    }

    @Override
    public void onSessionChanged() {
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.SelfReusePolicy(this, ImapSessionCacheController.class);
    }

    public IMAPStore getStore() {
        return store;
    }

    /**
     * Runtime exceptions are not caught here, so an unchecked exception thrown by a subclass
     * propagates out of the command.
     */
    protected CommandStatus<? extends V> runCommand(CommandContext context) {
        try {
            if (isConnected()) {
                V result = executeWithStore(store);
                getParamsForLogger().put("result", "OK");
                return new CommandStatus.OK<>(result);
            }
            // Without a connection, executeWithStore is never called and nothing is sent to the
            // server.
            return new NetworkCommandStatus.BAD_SESSION<V>(new NoAuthInfo(null, createConnectionData(), null));
        } catch (MessagingException | IOException e1) {
            getParamsForLogger().put("result", e1.getClass().toString());
            LOG.e("Error in " + getLoggerParamName(), e1);
        } catch (CancelledException e2) {
            getParamsForLogger().put("result", "CANCELLED");
            LOG.i("Command " + this + " cancelled");
            e2.printStackTrace();
            return new CommandStatus.CANCELLED();
        }
        // Reached only after a MessagingException or IOException has been logged.
        return new CommandStatus.ERROR();
    }

    protected boolean isConnected() {
        return store != null && store.isConnected();
    }

    /**
     * Throws the checked CancelledException so runCommand's cancel branch catches it.
     */
    protected void throwIfCancelled() throws CancelledException {
        if (isCancelled()) {
            throw new CancelledException();
        }
    }

    /**
     * Synchronized so that the lazy creation cannot make two converters.
     */
    public synchronized ImapValuesConverter getValuesConverter() {
        if (valuesConverter == null) {
            valuesConverter = new ImapValuesConverter();
        }
        return valuesConverter;
    }

    @Override
    public CommandStatus<?> getStatus() {
        // The cast is unchecked; it relies on onExecute always producing a CommandStatus.
        return (CommandStatus) getResult();
    }

    protected void closeFolderWithoutExpunge(Folder folder) throws MessagingException {
        closeFolder(folder, false);
    }

    protected void closeFolderAndExpunge(Folder folder) throws MessagingException {
        closeFolder(folder, true);
    }

    /**
     * Folder.close throws on a folder that is not open, so checking isOpen lets finally blocks
     * call this whether or not open succeeded.
     */
    private void closeFolder(Folder folder, boolean expunge) throws MessagingException {
        if (folder.isOpen()) {
            folder.close(expunge);
        }
    }

    @Override
    public String getLoggerParamName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getLoggerEventName() {
        return "Imap_Request";
    }

    /**
     * Called only when the store is connected. Throwing CancelledException yields CANCELLED, and
     * MessagingException or IOException yields ERROR.
     */
    protected abstract V executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException;

    /**
     * Checked, unlike CancelledCommandObserver.CancelledCommandException, which runCommand does
     * not catch.
     */
    protected static class CancelledException extends Exception {
        private static final long serialVersionUID = 119727198582332879L;
    }
}
