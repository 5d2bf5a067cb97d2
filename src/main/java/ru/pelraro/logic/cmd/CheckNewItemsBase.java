/*
 * Loads one container's items in stages. A queued load entity resolves the container. A main
 * request then fetches a page of items, and merge commands write that page and its containers
 * back. Another page is requested while the merge reports more. onExecuteCommand inspects each
 * finished sub-command and decides what to queue next. containerItem, loadedItems2 and
 * mergeRetries carry state from one step to the next. Subclasses supply the concrete load,
 * request, merge, update and cleanup commands and the container timestamp accessors.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.FolderMergeResult;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.server.ExpiringCollections;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.AppComponents;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckNewItemsBase")
abstract public class CheckNewItemsBase<T extends Identifier<String>, ID extends Comparable<ID>, P extends Identifier<?>> extends AbstractLoadMailsCommand<T, ID, P> {

    private static final Log log = Log.getLog(CheckNewItemsBase.class);

    /**
     * Container taken from the load entity's response, then replaced by the matching entry of each
     * loaded page. createNextParams reads its timestamp for the next request.
     */
    private P containerItem;

    /**
     * The load entity queued by prepareLoad. isPendingMergeResult compares against it by
     * reference. It is cleared once its response is used, so that branch cannot match a second
     * time.
     */
    private LoadEntity<ID, P> pendingLoad;
    /**
     * Items of the latest page. handleMergeResult uses them to decide whether to fetch another
     * page.
     */
    private List<T> loadedItems2;
    private Command<?, ?> mergeCommand2;

    /**
     * Counts merges that reported more items. It moves the offset in getNextOffset and allows five
     * further page requests before cleanup is queued instead.
     */
    private int mergeRetries = 0;

    public CheckNewItemsBase(Context context, LoadMailsParams<ID> params, RequestInitiator level) {
        super(context, params, level);
        // Runs inside the constructor, before subclass field initializers. createLoadEntity may
        // only rely on state the super constructors have already set.
        prepareLoad();
    }

    public CheckNewItemsBase(Context context, LoadMailsParams<ID> params) {
        this(context, params, RequestInitiator.STANDARD);
    }

    @Override
    protected void prepareLoad() {
        addCommand(createLoadCommand(new TaggedValue<ID>(getLoadParams().getContainerId(), getLoadParams().getAccount())));
    }

    abstract LoadEntity<ID, P> createLoadEntity(TaggedValue<ID> params);

    @Override
    int getLocalCount() {
        return AppComponents.from(getAppContext()).getLocalCount();
    }

    private LoadEntity<ID, P> createLoadCommand(TaggedValue<ID> params) {
        pendingLoad = createLoadEntity(params);
        return pendingLoad;
    }

    abstract Command<?, ?> createUpdateCommand(List<P> containerItems);

    Command<?, ?> buildContainersMergeCommand(List<P> containerItems) {
        return createContainersMergeCommand(containerItems);
    }

    Command<?, ?> buildUpdateCommand(List<P> containerItems) {
        mergeCommand2 = createUpdateCommand(containerItems);
        return mergeCommand2;
    }

    private Command<?, ?> getCleanupCommand() {
        return createCleanupCommand();
    }

    @SuppressWarnings("unchecked")
    <V> boolean isPendingMergeResult(Command<?, V> command, V mergeResult) {
        // Matches only the pending load entity's own response, and only when it carries no
        // exception. A failed load falls through to the later checks.
        return command == pendingLoad && mergeResult != null && !((AsyncDbHandler.CommonResponse) mergeResult).hasException();
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    @CheckForNull
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) throws JSONException {
        // The parent runs the command first, and the chain below then takes the first case that
        // matches. Once the group result is an IMAP not-ready status, later success and merge
        // results are no longer handled.
        V mergeResult = super.onExecuteCommand(command, commandContext);
        if (isPendingMergeResult(command, mergeResult)) {
            pendingLoad = null;
            containerItem = (P) ((AsyncDbHandler.CommonResponse) mergeResult).getObj();
            onContainerResolved(containerItem);
            // The first page request is queued only now, because createNextParams needs the
            // resolved container and its timestamp.
            addCommand(createMainCommand(createNextParams()));
        } else if (isMainNotModified(command, mergeResult)) {
            setResult(new CommandStatus.NOT_MODIFIED<>());
        } else if (isImapNotReady()) {
            setResult(getResult());
        } else if (isMainSuccessful(command, mergeResult)) {
            // The load's OK is the group's result, which onExecutionComplete fills with the loaded
            // items (as LoadSearchMessagesCommand does).
            setResult(mergeResult);
            handleLoadResult((ExpiringCollections<T, P>) ((CommandStatus.OK) mergeResult).getData());
        } else if (isMainFailed(command, mergeResult)) {
            setResult(mergeResult);
        } else if (isMergeSuccessful(command, mergeResult)) {
            handleMergeResult((FolderMergeResult) ((AsyncDbHandler.CommonResponse) mergeResult).getObj());
        }
        return mergeResult;
    }

    private boolean isImapNotReady() {
        return getResult() instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY;
    }

    protected boolean isNotModified() {
        return getResult() instanceof CommandStatus.NOT_MODIFIED;
    }

    void handleLoadResult(ExpiringCollections<T, P> response) {
        loadedItems2 = new ArrayList<>(response.getItems());
        setLoadedItems(response.getContainers());
        // If a loaded container has the requested id it replaces the resolved one. Otherwise the
        // resolved container stays.
        findContainerItem(getLoadedItems());
        addItems(loadedItems2);
        // Only a first page (offset 0) with a positive limit stamps the container with the
        // server's last-modified time and runs the onItemsLoaded hook.
        if (hasLimit() && getLoadParams().getOffset() == 0) {
            setItemTimestamp(containerItem, response.getServerLastModified());
            onItemsLoaded(loadedItems2);
        }
        // A counters-only response queues a counters update instead of a full container merge.
        if (!response.isCountersUpdateOnly()) {
            addCommand(buildContainersMergeCommand(getLoadedItems()));
        } else {
            addCommand(buildUpdateCommand(getLoadedItems()));
        }
        // With a limit of zero or below, no item merge is queued for this page.
        if (hasLimit()) {
            addCommand(createMergeCommand(loadedItems2, getNextOffset()));
        } else {
            log.i("Items will not be merged");
        }
        log.d("received " + loadedItems2.size() + " messages");
        notifyLoaded();
    }

    protected boolean hasLimit() {
        return getLoadParams().getLimit() > 0;
    }

    protected void onItemsLoaded(List<T> messages) {
    }

    private void handleMergeResult(FolderMergeResult result) {
        log.d("merged " + !result.hasMore());
        // The check looks one page past the next offset. For example, with offset 0, limit 60 and
        // no retries yet, the next offset is 0 and the subclass is asked about 60. After the
        // increment below, the next request starts at 60.
        boolean hasMore = hasMoreItems(loadedItems2, getContainerItem(), getNextOffset() + getLoadParams().getLimit());
        if (result.hasMore() && hasMore) {
            mergeRetries++;
            // after more than five unmerged chunks stop paging and clean up obsolete items instead
            addCommand(mergeRetries > 5 ? getCleanupCommand() : createMainCommand(createNextParams()));
        }
    }

    protected void onContainerResolved(P containerItem) {
    }

    /**
     * Every entry is scanned, so with duplicate ids the last match wins. With no match,
     * containerItem keeps its previous value.
     */
    private void findContainerItem(List<P> containerItems) {
        for (P containerItem : containerItems) {
            if (containerItem.getId().equals(getLoadParams().getContainerId())) {
                this.containerItem = containerItem;
            }
        }
    }

    private LoadMailsParams<ID> createNextParams() {
        // A forced refresh sends timestamp 1 instead of the container's stored time.
        long timestamp = getLoadParams().isForceRefreshMessages() ? 1L : getItemTimestamp(containerItem);
        return new LoadMailsParams<>(getLoadParams().getMailboxContext(), getLoadParams().getContainerId(), getNextOffset(), getLoadParams().getLimit(), timestamp, false, getLoadParams().isUserKnown(), getLoadParams().shouldResetNewEmailsCounter());
    }

    protected abstract void setItemTimestamp(P containerItem, long serverLastModified);

    protected abstract long getItemTimestamp(P containerItem);

    P getContainerItem() {
        return containerItem;
    }

    int getNextOffset() {
        // From offset 0 it moves forward by retries times limit. From a non-zero offset it moves
        // backward by retries times limit, minus a further 5, and is clamped at 0. With limit 60:
        // offset 0 and 2 retries gives 120; offset 200 and 1 retry gives 200 - 60 - 5 = 135;
        // offset 200 and 4 retries gives 0.
        return Math.max(getLoadParams().getOffset() == 0 ? mergeRetries * getLoadParams().getLimit() : getLoadParams().getOffset() - mergeRetries * getLoadParams().getLimit() - 5, 0);
    }

    abstract Command<?, ?> createContainersMergeCommand(List<P> list);

    abstract Command<?, ?> createCleanupCommand();

    @Override
    protected void onDone() {
        super.onDone();
        // Logs finish unless the command was cancelled without an OK result.
        if (!isCancelled() || isResultOk()) {
            log.d("finish");
        }
    }

    void notifyLoaded() {
    }
}
