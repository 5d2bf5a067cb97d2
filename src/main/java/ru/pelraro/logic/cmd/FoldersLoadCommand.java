/*
 * Applies the paged loader to a mail folder. Its main request is a batch smart-status command from
 * the mailbox transport, whose per-folder status carries messages, threads, meta-threads and an
 * ordered item list. handleLoadResult stores these lists in fields before the base class queues
 * its merges, and buildMergeCommand reads them back. It picks an ordered-list merge when the
 * reference table is enabled and a group merge otherwise. Paging stops once the messages counted
 * from accumulated items reach the folder's message count. Cleanup is anchored on the last
 * accumulated items.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.data.cmd.database.DeleteObsoleteThreads;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadFolder;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.RemoveObsoleteReferencesCmd;
import ru.pelraro.data.cmd.database.UpdateFoldersCountersCommand;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.ExpiringCollections;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.util.StateKeeper;

public class FoldersLoadCommand extends CheckNewInAllFoldersCommand<VisitableEntity<String>> {

    /**
     * Used only when building MergeGroupCommand.
     */
    private final boolean forceFull;
    /**
     * These four lists hold the current folder's smart status. They stay empty until a response
     * contains this folder, and they keep the previous response's values when a later response
     * lacks it.
     */
    private List<MailMessage> messages = Collections.emptyList();
    private List<MailThread> threads = Collections.emptyList();
    private List<MetaThread> metaThreads = Collections.emptyList();
    private List<VisitableEntity<?>> items = Collections.emptyList();
    /**
     * Result of resolveSmartStatus for the latest folder status, passed to MergeGroupCommand.
     */
    private boolean useSmartStatus;

    @Override
    Command createContainersMergeCommand(List list) {
        return createFoldersMergeCommand(list);
    }

    public FoldersLoadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator level, boolean forceFull) {
        super(context, params, level);
        this.forceFull = forceFull;
    }

    public FoldersLoadCommand(Context context, LoadMailsParams<Long> params) {
        this(context, params, RequestInitiator.STANDARD, false);
    }

    /**
     * Single source of the folder's message count, used for paging, total count and offset
     * clamping.
     */
    int getMessagesCount(MailBoxFolder folder) {
        return folder.getMessagesCount();
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(TaggedValue<Long> params) {
        return new LoadFolder(getAppContext(), params);
    }

    @Override
    Command<?, ?> createUpdateCommand(List<MailBoxFolder> containerItems) {
        return new UpdateFoldersCountersCommand(getAppContext(), new UpdateFoldersCountersCommand.FoldersParams(containerItems));
    }

    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> createFoldersMergeCommand(List<MailBoxFolder> containerItems) {
        MergeChunkToDb.ChunkParams chunkParams = new MergeChunkToDb.ChunkParams<>(containerItems, getLoadParams().getAccount());
        return new MergeFolders(getAppContext(), chunkParams);
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // With the reference table, the last accumulated item of any type is passed, or null for
        // an empty list. Otherwise the last message and the last thread are looked up separately.
        List<VisitableEntity<String>> items = getAccumulatedItems();
        if (StateKeeper.from(getAppContext()).isReferenceTableEnabled()) {
            RemoveObsoleteReferencesCmd.Params params = new RemoveObsoleteReferencesCmd.Params(getLoadParams().getAccount(),
                    getLoadParams().getContainerId(), items.size() > 0 ? items.get(items.size() - 1) : null);
            return new RemoveObsoleteReferencesCmd(getAppContext(), params);
        } else {
            return new ObsoleteCleanupCommand(findLastOfType(items, MailMessage.class),
                    findLastOfType(items, MailThread.class), getLoadParams(), getAppContext());
        }
    }

    /**
     * Returns the last element whose runtime class is clazz or a subclass of it, or null when
     * there is none. Elements must be non-null because getClass is called on each one.
     */
    private <T> T findLastOfType(List<?> list, Class<T> clazz) {
        T result = null;
        for (Object item : list) {
            if (clazz.isAssignableFrom(item.getClass())) {
                result = clazz.cast(item);
            }
        }
        return result;
    }

    @Override
    protected long getItemTimestamp(MailBoxFolder containerItem) {
        return containerItem.getServerLastModified();
    }

    @Override
    protected List<Command> createSubCommands(Collection<Long> folders, Collection<String> threads) {
        // Every sub-command starts at offset 0 with limit 60. A folder whose params equal this
        // command's own is skipped so it is not loaded twice. Thread ids are added without that
        // check.
        List<Command> result = new ArrayList<>();
        for (Long id : folders) {
            LoadMailsParams<Long> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(), id, 0, 60);
            if (!getLoadParams().equals(params)) {
                result.add(new FoldersLoadCommand(context, params));
            }
        }
        for (String id : threads) {
            LoadMailsParams<String> params = new LoadMailsParams<>(getLoadParams().getMailboxContext(), id, 0, 60);
            result.add(new ThreadMessagesLoadCommand(context, params));
        }
        return result;
    }

    @Override
    boolean hasMoreItems(List<VisitableEntity<String>> items, MailBoxFolder containerItem, int offset) {
        // The items and offset arguments are ignored; message counts are compared instead. For
        // example, 3 messages plus a thread holding 4 messages in this folder count as 7, so a
        // folder count of 10 still has more.
        return countLoadedMessages() < getMessagesCount(containerItem);
    }

    private int countLoadedMessages() {
        int result = 0;
        for (VisitableEntity<String> item : getAccumulatedItems()) {
            if (item instanceof MailMessage) {
                result++;
            } else if (item instanceof MailThread) {
                // A thread adds the message count of its representation in the current folder, not
                // its total.
                result += ((MailThread) item).getRepresentationByFolder(getContainerItem()).getMessagesCount();
            }
        }
        return result;
    }

    @Override
    long getTotalCount() {
        return getMessagesCount(getContainerItem());
    }

    @Override
    Command<?, ?> createCommand(LoadMailsParams<Long> params, RequestInitiator level) {
        // Built by the mailbox context's transport. handleLoadResult casts the response to
        // SmartStatusResult, so the returned command must produce one.
        return getLoadParams().getMailboxContext().getTransport().createBatchSmartStatusCommand(getAppContext(), params, level);
    }

    @Override
    Command<?, ?> buildMergeCommand(List<VisitableEntity<String>> items, int offset) {
        if (StateKeeper.from(getAppContext()).isReferenceTableEnabled()) {
            // this.items is the ordered list from the folder status, not the parameter of the same
            // name. Neither branch reads that parameter.
            MergeOrderedMailList.Params params = new MergeOrderedMailList.Params(new ArrayList<>(this.items), getLoadParams().getAccount(),
                    getLoadParams().getContainerId(), offset, getLoadParams().getLimit());
            return new MergeOrderedMailList(getAppContext(), params);
        } else {
            return new MergeGroupCommand(messages, threads, metaThreads, getLoadParams(), offset, forceFull, getLoadParams().getMailboxContext(), getAppContext(), useSmartStatus);
        }
    }

    @Override
    void handleLoadResult(ExpiringCollections<VisitableEntity<String>, MailBoxFolder> response) {
        // Folder statuses are keyed by folder id. A missing entry leaves the previous lists in
        // place.
        BatchSmartStatusCommand.SmartStatusResult.FolderStatus result =
                ((BatchSmartStatusCommand.SmartStatusResult) response).getFolderStatuses().get(getLoadParams().getContainerId());
        if (result != null) {
            messages = new ArrayList<>(result.getMessages());
            threads = new ArrayList<>(result.getThreads());
            metaThreads = new ArrayList<>(result.getMetaThreads());
            useSmartStatus = applyAccountState(result.isComplete());
            items = new ArrayList<>(result.getItems());
        }
        // Called last so the base class, which queues the merge commands, sees this response's
        // lists.
        super.handleLoadResult(response);
    }

    private boolean applyAccountState(boolean complete) {
        String account = getLoadParams().getAccount();
        return CommonDataManager.getInstance(getAppContext()).resolveSmartStatus(account, complete, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext commandContext) throws JSONException {
        V mergeResult = super.onExecuteCommand(command, commandContext);
        // After a group merge, its folders are passed to the parent through setFolders.
        if (command instanceof MergeGroupCommand) {
            setFolders(((MergeGroupCommand) command).getFolders());
        }
        return mergeResult;
    }

    @Override
    int getNextOffset() {
        // Clamps the base offset to the last message index. A base offset of 120 in a 100-message
        // folder gives 99, and an empty folder gives max(-1, 0) = 0.
        return Math.max(Math.min(super.getNextOffset(), getMessagesCount(getContainerItem()) - 1), 0);
    }

    @Override
    protected void onItemsLoaded(List<VisitableEntity<String>> messages) {
        super.onItemsLoaded(messages);
        if (!messages.isEmpty()) {
            // Keeps the greatest id by String.compareTo, which compares lexicographically.
            // Candidates are message ids and each thread's last message id in this folder. Other
            // item types contribute an empty string and never win.
            String lastMessageId = "";
            for (VisitableEntity<String> item : messages) {
                String id = "";
                if (item instanceof MailMessage)   {
                    id = ((MailMessage) item).getMailMessageId();
                } else if (item instanceof MailThread){
                    id = ((MailThread) item).getLastMessageId(getContainerItem().getId());
                }
                if (lastMessageId.compareTo(id) < 0) {
                    lastMessageId = id;
                }
            }
            // Set only for a non-empty page, so an empty first page keeps the stored value.
            getContainerItem().setServerLastMessageId(lastMessageId);
        }
    }

    /**
     * Queues one delete for each non-null anchor, so it holds up to two sub-commands. With neither
     * anchor it queues nothing.
     */
    private static class ObsoleteCleanupCommand extends MailboxCommand {

        ObsoleteCleanupCommand(MailMessage lastMessage, MailThread lastThread, LoadMailsParams<Long> params, Context context) {
            if (lastMessage != null) addMessageCleanup(context, lastMessage, params);
            if (lastThread != null) addThreadCleanup(context, lastThread, params);
        }

        private void addMessageCleanup(Context context, MailMessage lastMessage, LoadMailsParams<Long> params) {
            // The message delete is anchored on the last kept message's id, with the "mFolder"
            // key.
            addCommand(new DeleteObsoleteMessages(context,
                            new DeleteObsoleteMessages.Params<>(params, lastMessage.getId(), "mFolder")));
        }

        private void addThreadCleanup(Context context, MailThread thread, LoadMailsParams<Long> params) {
            // The thread delete is anchored on the thread's last message id in the loaded folder.
            addCommand(new DeleteObsoleteThreads(context,
                            new DeleteObsoleteThreads.Params(params, thread.getLastMessageId(params.getContainerId()))));
        }
    }
}
