/*
 * Runs one account synchronization as a single command: the constructor builds a subclass-supplied
 * load command and wraps it in SyncChainCommand, and onExecute runs that chain at a priority
 * chosen from the request initiator, then blocks for its outcome. The chain first counts offline
 * changes, and while any remain it sends them to the server in rounds, collecting the folder and
 * thread ids they touched. Once none remain, or five rounds have passed, it runs the main load,
 * loads meta-thread folders and queues follow-up sub-commands for the collected ids. Successful
 * load results are merged into a shared accumulator that onExecute returns inside OK or
 * NOT_MODIFIED, and the main command's merge log is replayed into an optional ChangesCache.
 * Push-settings commands are queued at most once per chain, when accounts with a synced status
 * exist.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ChangesCache;
import ru.pelraro.data.cmd.database.ItemEvent;
import ru.pelraro.data.cmd.database.SelectAccountWithSyncedStatus;
import ru.pelraro.data.cmd.database.SelectChangedMessagesCommand;
import ru.pelraro.data.cmd.database.SelectChangedThreadsRepresentationsCommand;
import ru.pelraro.data.cmd.database.SelectOfflineChangesCount;
import ru.pelraro.data.cmd.database.metathreads.LoadMetaThreadFolders;
import ru.pelraro.data.cmd.imap.MarkSpamCommand;
import ru.pelraro.data.cmd.server.PushSettingsSync;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SyncFinishedCommand;
import ru.pelraro.data.cmd.server.UpdateLocalPushSettingsCommand;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.pendingsync.PendingSyncCommand;
import ru.pelraro.logic.cmd.threadmark.ThreadMarkSyncCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.ClassCommandFilter;
import ru.pelraro.serverapi.CommandFilter;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "SYNC", logTag = "SyncMailItemsCommand")
public abstract class SyncMailItemsCommand<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>> extends ApiStatus implements Copyable<SyncMailItemsCommand> {

    /**
     * Only stored and exposed to subclasses through isLocalOnly; the constructors that omit it
     * pass false.
     */
    private final boolean localOnly;

    /**
     * Post-processing goes through createPostProcessor, so a subclass can override just that hook.
     */
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response2) throws NetworkCommand.PostExecuteException {
        return createPostProcessor(response2);
    }

    /**
     * Delegates with localOnly false and, through the next constructor, a null cache, so no merge
     * log is ever replayed.
     */
    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator) {
        this(context, params, initiator, false);
    }

    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator, boolean localOnly) {
        this(context, params, initiator, null, localOnly);
    }

    /**
     * Keeps the given cache but fixes localOnly to false.
     */
    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator, @Nullable ChangesCache<T> cache) {
        this(context, params, initiator, cache, false);
    }

    /**
     * createMainCommand and createSyncChain are called from this superclass constructor, so
     * overrides run before any subclass field initializers and must not depend on subclass fields.
     * The status stays NOT_EXECUTED until onExecute returns.
     */
    public SyncMailItemsCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator, @Nullable ChangesCache<T> cache, boolean localOnly) {
        super(context, params);
        this.localOnly = localOnly;
        this.initiator = initiator;
        // The message is built before log is assigned; params.getMailboxContext() must be non-null
        // here or construction throws NullPointerException.
        final String startedMsg = String.format("%s started. Request type: %s, range %d:%d, containerId: %s, account: %s",
                getClass().getSimpleName(), initiator, params.getOffset(), params.getLimit(), params.getContainerId(), params.getMailboxContext().getProfile());
        log = Log.getLog(this);
        log.i(startedMsg);
        // Passed only to createSyncChain; this class keeps no field of its own for it.
        AbstractLoadMailsCommand<T, ID, P> mainCommand = createMainCommand(context, params, initiator);
        this.cache = cache;
        syncChain = createSyncChain(context, params, mainCommand, cache);
        // priorityFor throws for an unexpected initiator, which aborts construction.
        priority = priorityFor(initiator);
        setResult(new CommandStatus.NOT_EXECUTED());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("SYNC");
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.SelfReusePolicy(this, SyncCacheController.class);
    }

    protected boolean isLocalOnly() {
        return localOnly;
    }

    /**
     * The default chain takes the account from params, the main command and the possibly null
     * cache.
     */
    protected SyncChainCommand<T, P> createSyncChain(Context context, LoadMailsParams<ID> params, AbstractLoadMailsCommand<T, ID, P> mainCommand, ChangesCache<T> cache) {
        return new SyncChainCommand<T, P>(context, params.getMailboxContext(), mainCommand, cache);
    }

    public RequestInitiator getInitiator() {
        return initiator;
    }

    /**
     * Called from the constructor before cache and syncChain are assigned, so implementations see
     * only their arguments.
     */
    protected abstract AbstractLoadMailsCommand<T, ID, P> createMainCommand(Context context, LoadMailsParams<ID> params, RequestInitiator initiator);

    private final RequestInitiator initiator;
    /**
     * Created once in the constructor; onExecute reads its syncAccumulator after the chain
     * completes.
     */
    private final @Nullable
    SyncChainCommand<T, P> syncChain;
    private final Log log;
    private final Priority priority;
    /**
     * Future of the running chain, stored under the instance lock so onCancelled can cancel it;
     * null until onExecute starts the chain.
     */
    private CommandResultFuture currentExecution;
    /**
     * May be null; then applySyncResult skips the merge-log replay.
     */
    private final ChangesCache<T> cache;

    public ChangesCache<T> getCache() {
        return cache;
    }

    /**
     * The default ignores the response and returns an empty MailCommandResult.
     */
    protected MailCommandResult createPostProcessor(final NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    /**
     * Blocks the executing thread until the whole chain has finished.
     */
    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        try {
            final CommandResultFuture<Object> command2 = syncChain.execute(context, priority);
            // Stored under the same lock that onCancelled takes, so a cancel that runs after this
            // block cancels the chain itself.
            synchronized (this) {
                currentExecution = command2;
            }
            final Object result = command2.get();
            log.i("Sync cmd exited with result " + result);
            // The inner check only applies when the result is both OK and NOT_MODIFIED; both are
            // rebuilt to carry the accumulator of all merged load results rather than the chain's
            // own data.
            if (result instanceof CommandStatus.OK) {
                if (result instanceof CommandStatus.NOT_MODIFIED) {
                    return new CommandStatus.NOT_MODIFIED<AbstractLoadMailsCommand.LoadMailsResult<T, P>>(syncChain.syncAccumulator);
                } else {
                    return new CommandStatus.OK<AbstractLoadMailsCommand.LoadMailsResult<T, P>>(syncChain.syncAccumulator);
                }
            }
            // Any other status, such as a failed pending command's result that the chain adopted,
            // is passed through unchanged.
            return (CommandStatus<?>) result;
        } catch (InterruptedException | ExecutionException e) {
            // Interruption while waiting, or a failure inside the chain, becomes an ERROR status
            // instead of propagating.
            return new CommandStatus.ERROR(e);
        }
    }

    @Override
    protected void onCancelled() {
        // CANCELLED is set even when no chain future has been stored yet; in that case nothing is
        // cancelled.
        synchronized (this) {
            log.w("Sync cancelled");
            if (currentExecution != null) {
                currentExecution.cancel();
            }
            setResult(new CommandStatus.CANCELLED());
        }
    }

    /**
     * STANDARD and MANUAL share MEDIUM, and BACKGROUND gets LOW. A null initiator makes the enum
     * switch throw NullPointerException.
     */
    public Priority priorityFor(RequestInitiator initiator) {
        switch (initiator) {
            case STANDARD:
                return Priority.MEDIUM;
            case BACKGROUND:
                return Priority.LOW;
            case MANUAL:
                return Priority.MEDIUM;
            default:
                throw new IllegalArgumentException("Unexpected request initiator: " + initiator);
        }
    }

    /**
     * Drives the sync by results rather than by a fixed list: each sub-command's result is
     * inspected in onExecuteCommand, which appends the next steps to the queue.
     */
    @LogConfig(logCategory = "SYNC", logTag = "SyncCmd")
    static class SyncChainCommand<T extends Identifier<String>, P extends Identifier<?>> extends ClassCommandFilter {

        /**
         * Command classes this filter accepts, passed to the ClassCommandFilter constructor; load
         * commands are accepted through their common base AbstractLoadMailsCommand.
         */
        private static final Class<?>[] SYNC_COMMAND_TYPES = new Class<?>[]{
                PendingSyncCommand.class,
                SendMessageService.class,
                ThreadMarkSyncCommand.class,
                MarkMailsCommand.class,
                MarkSpamRequest.class,
                MarkNoSpamRequest.class,
                SyncUnsubscribeMessageRequest.class,
                MarkSpamFolderRequest.class,
                MarkSpamCommand.class,
                AbstractLoadMailsCommand.class
        };

        private final MailboxContext account;
        private final Log log;
        private final AbstractLoadMailsCommand<T, ?, ?> mainCommand;
        private final ChangesCache<T> changesCache;
        /**
         * Set once the account-status query is queued and never reset, so push settings are synced
         * at most once per chain.
         */
        private boolean syncRequested;
        /**
         * True while a LoadMetaThreadFolders is queued or running; it holds back both a second
         * folder load and the account-status query until that result arrives.
         */
        private boolean metaThreadsRequested;
        /**
         * Number of send rounds so far; handleMessageChanges compares it against 5.
         */
        private int iterationCount = 0;
        /**
         * Receives copyFrom of every successful load result and is what the outer command returns.
         */
        private final AbstractLoadMailsCommand.LoadMailsResult<T, P> syncAccumulator = new AbstractLoadMailsCommand.LoadMailsResult<>();
        /**
         * Sorted, duplicate-free ids of folders and threads touched by local changes; they are
         * passed to the main command's sub-commands and cleared once those are queued.
         */
        private final Set<Long> folderIds = new TreeSet<>();
        private final Set<String> threadIds = new TreeSet<>();

        /**
         * Commands of the latest send round; empty until the first round, so the failure and
         * completion checks in onExecuteCommand never match before then.
         */
        private List<Command<?, ?>> pendingCommands = Collections.emptyList();

        @SuppressWarnings("unchecked")
        protected SyncChainCommand(Context context, MailboxContext account, AbstractLoadMailsCommand<T, ?, ?> mainCommand, ChangesCache<T> changesCache) {
            super(context, SYNC_COMMAND_TYPES, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
            this.account = account;
            log = Log.getLog(this);
            this.mainCommand = mainCommand;
            this.changesCache = changesCache;
            BaseParams baseParams = new BaseParams(getLogin(), getServerApi());
            addCommand(new SelectOfflineChangesCount(getAppContext(), baseParams));
        }

        private void sendLocalChanges() {
            // The copy fixes this round's commands, so the later contains and last-element checks
            // run against them. SyncFinishedCommand is not part of the list, so it never triggers
            // the re-count.
            pendingCommands = new ArrayList<>(account.getTransport().createMailboxCommands(getAppContext(), account, true));
            for (Command<?, ?> command : pendingCommands) {
                addCommand(command);
            }
            addCommand(new SyncFinishedCommand(getAppContext(), account));
            iterationCount++;
        }

        @Override
        public CommandFilter.StatusListener createStatusListener() {
            // No-op listener, because sub-command statuses are handled in onExecuteCommand.
            return new CommandFilter.StatusListener() {
                @Override
                public void onStatus(CommandStatus<?> status, AuthorizedCommandImpl purpose) {
                }
            };
        }

        @CheckForNull
        @Nullable
        @Override
        @SuppressWarnings("unchecked")
        protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) throws JSONException {
            // The sub-command runs first; all the code below reacts to its result and only appends
            // or drops queued commands.
            Object result = super.onExecuteCommand(command, context);
            // For a load command, an OK result is merged and a CommonResponse result is treated as
            // an offline-change count; in both cases the account-status query is requested.
            if (command instanceof AbstractLoadMailsCommand) {
                if (statusOK(result)) {
                    AbstractLoadMailsCommand.LoadMailsResult response = ((CommandStatus.OK<AbstractLoadMailsCommand.LoadMailsResult<T, ?>>) result).getData();
                    applySyncResult((AbstractLoadMailsCommand) command, (AbstractLoadMailsCommand.LoadMailsResult<T, P>) response);
                } else if (result instanceof AsyncDbHandler.CommonResponse) {
                    handleMessageChanges((AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
                }
                requestAccountSync();
            } else if (command instanceof SelectOfflineChangesCount && result != null) {
                handleMessageChanges((AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
            } else if (command instanceof SelectChangedThreadsRepresentationsCommand && result != null) {
                AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> threadsId = (AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>) result;
                // Collected ids wait for the meta-folder step, which hands them to the main
                // command's sub-commands.
                if (threadsId.getCount() > 0) {
                    addFolderIds(getFolderIdsFromThreads(threadsId.getList()));
                    addThreadIds(getThreadIdsFromThreads(threadsId.getList()));
                }
            } else if (command instanceof SelectChangedMessagesCommand && result != null) {
                AsyncDbHandler.CommonResponse<MailMessage, Integer> threadsId = (AsyncDbHandler.CommonResponse<MailMessage, Integer>) result;
                addFolderIds(getFolderIdsFromMessages(threadsId.getList()));
                addThreadIds(getThreadIdsFromMessages(threadsId.getList()));
            } else if (command instanceof SelectAccountWithSyncedStatus && result != null) {
                AsyncDbHandler.CommonResponse<MailboxProfile, String> loadedResult = (AsyncDbHandler.CommonResponse<MailboxProfile, String>) result;
                addAccountCommands(loadedResult);
            } else if (command instanceof LoadMetaThreadFolders && result != null) {
                AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> loadedResult = (AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>) result;
                // Any returned meta-thread folder adds folder id 0 to the pending set before
                // sub-commands are built from it.
                if (hasFolderChanges(loadedResult)) {
                    addFolderId(0L);
                }
                // Sub-commands are built before the ids are cleared. The flag is reset before
                // requestAccountSync, so a query deferred while the folders loaded can now be
                // queued.
                addMetaCommands();
                clearPendingIds();
                metaThreadsRequested = false;
                requestAccountSync();
            }

            // A round command that ends with anything other than OK or NOT_EXECUTED fails the
            // whole chain: its result becomes the chain's result and all queued commands are
            // dropped.
            if (pendingCommands.contains(command) && !statusOK(result) && !(result instanceof CommandStatus.NOT_EXECUTED)) {
                log.e("Sync command " + command.getClass().getSimpleName() + " failed to finish. Setting result " + result);
                setResult(result);
                removeAllCommands();
            } else if (!pendingCommands.isEmpty() && command == pendingCommands.get(pendingCommands.size() - 1)) {
                log.i("Sync finished successfully");
                BaseParams baseParams = new BaseParams(getLogin(), getServerApi());
                addCommand(new SelectOfflineChangesCount(getAppContext(), baseParams));
            }
            return (R) result;
        }

        /**
         * Queued at most once per chain, and only while no meta-folder load is pending; a skipped
         * call is retried when LoadMetaThreadFolders returns.
         */
        private void requestAccountSync() {
            if(!syncRequested && !metaThreadsRequested) {
                syncRequested = true;
                addCommand(new SelectAccountWithSyncedStatus(getAppContext(), false));
            }
        }

        private void addAccountCommands(AsyncDbHandler.CommonResponse<MailboxProfile, String> loadedResult) {
            // A null or empty profile list queues nothing; otherwise local push settings are
            // updated first, then synced with the returned profiles.
            if (loadedResult.getList() != null && !loadedResult.getList().isEmpty()) {
                addCommand(new UpdateLocalPushSettingsCommand(getAppContext(), account));
                addCommand(new PushSettingsSync(getAppContext(), account, loadedResult.getList()));
            }
        }

        /**
         * Every successful load result is merged into the accumulator, but only the main command's
         * merge log is replayed into the cache, bracketed by onSyncStarted and onSyncFinished.
         */
        protected void applySyncResult(AbstractLoadMailsCommand<?, ?, ?> command, AbstractLoadMailsCommand.LoadMailsResult<T, P> response) {
            syncAccumulator.copyFrom(response);
            if (command == mainCommand && changesCache != null) {
                changesCache.onSyncStarted();
                for (ItemEvent<T> logEntry : syncAccumulator.getMergeLog()) {
                    logEntry.dispatch(changesCache);
                }
                changesCache.onSyncFinished();
            }
        }

        /**
         * Trace: counts of 4, 2, 1, 1, 1 give five send rounds, with iterationCount rising from 0
         * to 5. A sixth count of 1 meets iterationCount 5, takes the first branch and queues the
         * main command anyway.
         */
        private void handleMessageChanges(AsyncDbHandler.CommonResponse<MailMessage, Integer> commonResponse) {
            // local changes are sent at most five times, then the main command loads from the server
            if (commonResponse.getCount() == 0 || (commonResponse.getCount() > 0 && iterationCount >= 5)) {
                if (commonResponse.getCount() == 0) {
                    log.i("No local changes");
                } else {
                    log.e("Has local changes, but send limit exceeded");
                }
                // The main load and the meta-folder load are queued together, and
                // requestMetaThreadFolders sets the flag that holds back the account-status query.
                addCommand(mainCommand);
                requestMetaThreadFolders();
            } else if (commonResponse.getCount() > 0 && iterationCount < 5) {
                // The queries for touched threads and messages are queued ahead of this round's
                // send commands.
                addCommand(new SelectChangedThreadsRepresentationsCommand(getAppContext(),
                        new SelectChangedThreadsRepresentationsCommand.AccountParams(getLogin())));
                BaseParams baseParams = new BaseParams(getLogin(), getServerApi());
                addCommand(new SelectChangedMessagesCommand(getAppContext(), baseParams));

                log.i("Sending local changes to server. Iteration #" + iterationCount);
                sendLocalChanges();
            }
        }

        protected void addFolderIds(List<Long> folderIds) {
            this.folderIds.addAll(folderIds);
        }

        protected void addFolderId(Long folderId) {
            this.folderIds.add(folderId);
        }

        protected void addThreadIds(List<String> folderIds) {
            this.threadIds.addAll(folderIds);
        }

        /**
         * Returns the live set itself, so clearPendingIds later empties this same object.
         */
        protected Collection<Long> getFolderIds() {
            return folderIds;
        }

        protected void requestMetaThreadFolders() {
            // Repeated calls while a load is pending queue only one LoadMetaThreadFolders.
            if (!metaThreadsRequested) {
                metaThreadsRequested = true;
                addCommand(new LoadMetaThreadFolders(getAppContext(), getFolderIds(), getLogin()));
            }
        }

        private void addMetaCommands() {
            // Must run before clearPendingIds, or the sub-commands would be built from empty sets.
            for (Command command : mainCommand.createSubCommands(folderIds, threadIds)) {
                addCommand(command);
            }
        }

        private void clearPendingIds() {
            threadIds.clear();
            folderIds.clear();
        }

        /**
         * Keeps every folder id, including -1, unlike getFolderIdsFromMessages.
         */
        private List<Long> getFolderIdsFromThreads(List<MailThreadRepresentation> loadedResult) {
            final Set<Long> affectedFolderIds = new TreeSet<>();
            for (MailThreadRepresentation representation : loadedResult) {
                affectedFolderIds.add(representation.getFolderId());
            }
            return new ArrayList<>(affectedFolderIds);
        }

        private List<Long> getFolderIdsFromMessages(List<MailMessage> loadedResult) {
            final Set<Long> affectedFolderIds = new TreeSet<>();
            for (MailMessage message : loadedResult) {
                // Folder id -1 is skipped; for example, messages in folders 5, 5, -1 and 2 give
                // [2, 5].
                if (message.getFolderId() != -1) {
                    affectedFolderIds.add(message.getFolderId());
                }
            }
            return new ArrayList<>(affectedFolderIds);
        }

        private List<String> getThreadIdsFromMessages(List<MailMessage> loadedResult) {
            final Set<String> affectedFolderIds = new TreeSet<>();
            for (MailMessage message : loadedResult) {
                // Messages without a thread id are skipped; the result is sorted and
                // duplicate-free.
                if (message.getMailThreadId() != null) {
                    affectedFolderIds.add(message.getMailThreadId());
                }
            }
            return new ArrayList<>(affectedFolderIds);
        }

        private List<String> getThreadIdsFromThreads(List<MailThreadRepresentation> loadedResult) {
            final Set<String> threadIds = new TreeSet<>();
            for (MailThreadRepresentation representation : loadedResult) {
                // No null check here: a representation with a null thread would throw
                // NullPointerException.
                threadIds.add(representation.getMailThread().getId());
            }
            return new ArrayList<>(threadIds);
        }

        private boolean hasFolderChanges(AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> loadedResult) {
            return loadedResult.getList() != null && !loadedResult.getList().isEmpty();
        }
    }

    /**
     * True when the result is an auth, access, redirect, session, retry-limit, missing-content,
     * cancelled, not-executed or not-completed status, or when the command itself is cancelled; a
     * null result counts only through isCancelled.
     */
    public static boolean isTerminalStatus(Command<?, ?> command) {
        Object result = command.getResult();
        return result instanceof NetworkCommandStatus.NO_AUTH
                || result instanceof NetworkCommandStatus.NO_AUTH_MULTIPLE
                || result instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED
                || result instanceof NetworkCommandStatus.REDIRECT
                || result instanceof CommandStatus.CANCELLED
                || result instanceof NetworkCommandStatus.AUTH_CANCELLED
                || result instanceof CommandStatus.NOT_EXECUTED
                || result instanceof CommandStatus.NOT_COMPLETED
                || result instanceof NetworkCommandStatus.BAD_SESSION
                || result instanceof NetworkCommandStatus.ERROR_INVALID_LOGIN
                || result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED
                || result instanceof MailCommandStatus.NO_HEADER
                || result instanceof MailCommandStatus.NO_BODY
                || result instanceof MailCommandStatus.NO_MSG
                || command.isCancelled();
    }
}
