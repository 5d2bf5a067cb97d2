/*
 * Serves helper state by keeping it in a HelperStateStore, syncing it with a server through
 * commands from ServerHelperCommandFactory, and persisting the store through LocalHelperStorage.
 * The store comes from local storage once, in the constructor. updateHelper applies a change
 * locally, tells onHelperShown listeners at once and, unless skipped, sends the change to the
 * server; a successful reply overwrites the local entry and saves the store. loadHelpers replaces
 * an account's states with the server's list, saves them and calls onHelperClosed for each
 * returned helper. Both do nothing unless the account passes the HTTP_PLAIN check.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "HelpersRepository", logLevel = Level.D)
public class HelpersRepository implements HelperManager {

    private final ServerHelperCommandFactory commandFactory;
    /**
     * Listeners per helper id; entries are not deduplicated, so a listener added twice is notified
     * twice.
     */
    private final SparseArray<List<HelperListener>> listeners = new SparseArray<List<HelperListener>>();
    private final HelperStateStore helperStore;
    private final LocalHelperStorage persister;
    private final CommandContext commandExecutor;

    public HelpersRepository(CommandContext commandExecutor, HelpersStorage helperPersister, ServerHelperCommandFactory commandFactory) {
        this.commandFactory = commandFactory;
        this.persister = new LocalHelperStorage(commandExecutor, helperPersister);
        this.commandExecutor = commandExecutor;
        // The store is whatever persister.loadHelpers() returns, set before any update or load can
        // reach it.
        helperStore = persister.loadHelpers();
    }

    public static HelperManager fromContext(Context context) {
        return Locator.from(context).locate(HelperManager.class);
    }

    @Override
    public void addListener(int id, HelperListener listener) {
        List<HelperListener> entryListeners = listeners.get(id);
        if (entryListeners == null) {
            entryListeners = new ArrayList<HelperListener>();
            listeners.put(id, entryListeners);
        }
        entryListeners.add(listener);
    }

    @Override
    public HelperState getHelperState(MailboxContext context, int helperId) {
        // Accounts are keyed by profile login, the same key that updates and loads use.
        String mailboxId = context.getProfile().getLogin();
        return helperStore.getState(mailboxId, helperId);
    }

    @Override
    public void updateHelper(MailboxContext context, HelperStateChange update) {
        updateHelper(context, update, null);
    }

    @Override
    public void updateHelper(MailboxContext context, HelperStateChange update, HelperCallback callback) {
        // When the check fails nothing is applied and the callback is never called.
        if (!context.check(FeatureRule.HTTP_PLAIN)) {
            return;
        }

        String mailboxId = context.getProfile().getLogin();

        // The local state changes first, so getHelperState shows the update before the server
        // replies.
        HelperState newState = helperStore.applyChange(mailboxId, update);

        // With skipSync set, no request is sent and the callback is never invoked.
        if (!update.isSkipSync()) {
            commandFactory
                    .createSaveCommand(context, update)
                    .execute(commandExecutor)
                    .observe(Dispatchers.mainThreadExecutor(), new HelperUpdateCallback(mailboxId, callback));
        }

        // Listeners get the locally merged state right away, not the server's reply.
        notifyShown(context, update.getId(), newState);
    }

    @Override
    public void loadHelpers(MailboxContext context) {
        if (!context.check(FeatureRule.HTTP_PLAIN)) {
            return;
        }

        commandFactory
                .createLoadCommand(context)
                .execute(commandExecutor)
                .observe(Dispatchers.directExecutor(), new LoadHelpersCallback(context));
    }

    private void notifyShown(MailboxContext mailboxContext, int id, HelperState state) {
        List<HelperListener> listeners = this.listeners.get(id);
        if (listeners != null) {
            for (HelperListener listener : listeners) {
                listener.onHelperShown(mailboxContext, state);
            }
        }
    }
    
    private void notifyClosed(MailboxContext mailboxContext, int id, HelperState state) {
        List<HelperListener> listeners = this.listeners.get(id);
        if (listeners != null) {
            for (HelperListener listener : listeners) {
                listener.onHelperClosed(mailboxContext, state);
            }
        }
    }

    private class HelperUpdateCallback implements CommandResultFuture.CommandCallback<Object> {

        private final String mailboxId;
        private final HelperCallback callback;

        private HelperUpdateCallback(String mailboxId, HelperCallback callback) {
            this.mailboxId = mailboxId;
            this.callback = callback;
        }

        @Override
        public void onDone(Object o) {
            // Only CommandStatus.OK counts as success; any other status is reported as failure.
            if (o instanceof CommandStatus.OK) {
                @SuppressWarnings("unchecked")
                CommandStatus.OK<HelperRecord> result = (CommandStatus.OK<HelperRecord>) o;
                saveState(result.getData());
            } else {
                notifyFailure();
            }
        }

        @Override
        public void onCancelled() {
            notifyFailure();
        }

        @Override
        public void onError(Exception e) {
            notifyFailure();
        }

        private void saveState(HelperRecord state) {
            // The server's record replaces the locally merged state, then the whole store is
            // written out; listeners are not notified again.
            helperStore.putState(mailboxId, state.getId(), HelperStateJson.toState(state));
            persister.saveHelpers(helperStore);
            if (callback != null) {
                callback.onSuccess();
            }
        }

        private void notifyFailure() {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    private class LoadHelpersCallback extends FailOnErrorObserver<Object> {
        private final MailboxContext context;

        private LoadHelpersCallback(MailboxContext context) {
            this.context = context;
        }

        @Override
        public void onDone(Object o) {
            if (o instanceof CommandStatus.OK) {
                @SuppressWarnings("unchecked")
                CommandStatus.OK<List<HelperRecord>> result = (CommandStatus.OK<List<HelperRecord>>) o;
                // Results other than OK are ignored here.
                saveHelpers(result.getData());
            }
        }

        private void saveHelpers(List<HelperRecord> states) {
            SparseArray<HelperState> newHelperStates = HelperStateJson.listToSparseArray(states);
            // putStates marks the account loaded and drops local helpers missing from the server
            // list.
            helperStore.putStates(context.getProfile().getLogin(), newHelperStates);
            persister.saveHelpers(helperStore);
            for (int i = 0; i < newHelperStates.size(); i++) {
                int keyAt = newHelperStates.keyAt(i);
                // Each helper returned by the server fires onHelperClosed with its new state.
                notifyClosed(context, keyAt, newHelperStates.get(keyAt));
            }
        }
    }

}
