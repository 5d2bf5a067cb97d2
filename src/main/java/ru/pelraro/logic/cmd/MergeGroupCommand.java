/*
 * Merges one loaded page of messages, threads and meta-threads for a folder into local storage as
 * a chain of database commands, then reports a combined merge result. The constructor fixes the
 * queue: an optional clear for multi-folder loads, a message merge only when threads are off, a
 * thread merge, a folder reload, a meta-thread merge only for incoming folders and a cleanup only
 * when threads are on. onExecuteCommand stores each step's result in fields, appends a
 * last-message-id update after the message merge and publishes the result once the needed parts
 * exist. onExecute wraps the whole run in one cache batch.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.CleanMessagesAfterMerge;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeMessages;
import ru.pelraro.data.cmd.database.MergeMetaThreads;
import ru.pelraro.data.cmd.database.MergeThreads;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CollectionUtils2;

@LogConfig(logTag="MergeGroupCommand")
public class MergeGroupCommand extends MailboxCommand {
    private static final Log log = Log.getLog(MergeGroupCommand.class);
    /**
     * Stays empty until a LoadFolders step succeeds.
     */
    private List<MailBoxFolder> folders = Collections.emptyList();
    /**
     * mailItemsResult and threadsResult are filled from the merge steps and combined into this
     * command's result.
     */
    private MergeMailItems.MergeResult mailItemsResult;
    private MergeThreads.ThreadMergeResult threadsResult;
    private final LoadMailsParams<Long> params;
    private final MailboxContext dataSource;
    private final Context context;
    private final boolean threadsEnabled;

    MergeGroupCommand(List<MailMessage> messageList, List<MailThread> threadList, List<MetaThread> metaThreadList, LoadMailsParams<Long> params, int from,
                      boolean onlyFolder, MailboxContext dataSource, Context context, boolean multiFolderLoad) {
        this.params = params;
        this.dataSource = dataSource;
        this.context = context;
        // Queued first, so stored mail items are cleared before any merge runs.
        if (multiFolderLoad) {
            AccountSettings daoFactory = StateKeeper.from(context).getDaoFactory();
            addCommand(new ClearMailItemsDbCommand(context, params.getAccount(), daoFactory));
        }

        // totalSize counts all three lists and decides whether a first page is complete: fewer
        // items than the limit means there is nothing more to load.
        int totalSize = messageList.size() + threadList.size() + metaThreadList.size();
        long folderId = params.getContainerId().longValue();
        // maxId and minId are the page bounds over all three lists; see findLastMessageId.
        String maxId = findLastMessageId(messageList, threadList, metaThreadList, folderId, true);
        String minId = findLastMessageId(messageList, threadList, metaThreadList, folderId, false);
        List<MailMessage> messages = new ArrayList<MailMessage>();
        // With onlyFolder false the list starts with thread-derived rows and the plain messages
        // follow; with onlyFolder true it holds only messageList.
        if (!onlyFolder) {
            // convert threads to folder mail form and merge them with the mails to display
            messages = buildMessagesFromThreads(threadList, folderId);
        }
        messages.addAll(messageList);
        // Threads count as enabled only when both the user preference for this login and the
        // folder itself allow them; this also decides when the result is published.
        threadsEnabled = ThreadPreferenceActivity.isThreadsEnabled(context, dataSource.getProfile().getLogin()) && MailBoxFolder.isThreadEnabled(folderId);
        if (!threadsEnabled) {
            // The flag passed is !onlyFolder, so inside addMergeMessagesCommand the parameter
            // named onlyFolder is true when threads were converted.
            addMergeMessagesCommand(messages, from, totalSize, !onlyFolder, maxId, minId);
        }
        addMergeThreadsCommand(threadList, from, totalSize, maxId, minId);
        addCommand(new LoadFolders(this.context, params.getAccount()));
        if (MailBoxFolder.isIncoming(folderId)) {
            // The meta-thread bounds pass null for the meta-thread list, so only messages and
            // threads define them.
            addMergeMetaThreadsCommand(metaThreadList,
                    findLastMessageId(messageList, threadList, null, folderId, true),
                    findLastMessageId(messageList, threadList, null, folderId, false), from);
        }
        if (threadsEnabled) {
            // Queued after all merges and the folder reload.
            addCommand(new CleanMessagesAfterMerge(context, new CleanMessagesAfterMerge.CleanMergeParams(params.getAccount(), folderId)));
        }
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext executeArgs) {
        CacheManager cache = CommonDataManager.getInstance(context).getObjectCache();
        try {
            // The batch opens before any child runs and closes in finally, so it ends even when a
            // child throws.
            cache.beginBatch();
            return super.onExecute(executeArgs);
        } finally {
            cache.endBatch();
        }
    }

    public List<MailBoxFolder> getFolders() {
        return folders;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        if (isMergeMessagesResult(command, result)) {
            mailItemsResult = (MergeMailItems.MergeResult) ((CommonResponse) result).getObj();
            String lastId = mailItemsResult.getLastId();
            log.d("lastAddMessageId="+lastId);
            // A folder last-id update is appended only when the merge produced a last id or
            // reported a reversed order, and it carries the reversed flag along.
            if(lastId != null || mailItemsResult.isReversed())
                addCommand(new UpdateFolderLastMessageId(this.context,
                        new UpdateFolderLastMessageId.Params(params.getContainerId().longValue(), lastId, mailItemsResult.isReversed(),
                                MailboxUtils.getLogin(dataSource),
                                MailboxUtils.toServerApi(dataSource))));
        } else if (command instanceof LoadFolders && DatabaseCommand.isSuccess(result)) {
            // An unchecked cast: the response list is taken as the folder list.
            this.folders = (List<MailBoxFolder>) ((CommonResponse) result).getList();
        } else if (isMergeThreadsResult(command, result)) {
            threadsResult = (MergeThreads.ThreadMergeResult) ((CommonResponse) result).getObj();
        }

        // These checks run after every child, so the result is set again on each later step once
        // its inputs exist. With threads on, the thread merge result alone is published. Otherwise
        // both merges must have finished: the combined hasMore is true if either merge has more,
        // while the last id, order flag and items come from the message merge. Example: message
        // hasMore false and thread hasMore true give true.
        if (threadsEnabled) {
            if (threadsResult != null) {
                setResult(new CommonResponse<>(threadsResult));
            }
        } else {
            if (mailItemsResult != null && threadsResult != null) {
                MergeMailItems.MergeResult result1 = new MergeMailItems.MergeResult(mailItemsResult.hasMore() || threadsResult.hasMore(), mailItemsResult.getLastId(), mailItemsResult.isReversed(), mailItemsResult.getItems());
                setResult(new CommonResponse<>(result1));
            }
        }
        return result;
    }

    private boolean isMergeMessagesResult(Command<?, ?> command, Object result) {
        return command instanceof MergeMessages && result != null && !((CommonResponse) result).hasException();
    }

    private boolean isMergeThreadsResult(Command<?, ?> command, Object result) {
        return command instanceof MergeThreads && result != null && !((CommonResponse) result).hasException();
    }

    private void addMergeMessagesCommand(List<MailMessage> messages, int from, int totalSize, boolean onlyFolder, String maxId, String minId) {
        // Example with limit 50 and the flag true: from 0 with 30 items gives both initialLoad and
        // completed; from 0 with 50 items gives only initialLoad; from 50 gives neither.
        boolean initialLoad = onlyFolder && from == 0;
        boolean completed = onlyFolder && from == 0 && totalSize < params.getLimit();
        MergeMailItems.ContainerParams mergeParams = new MergeMailItems.ContainerParams<>(messages, params, initialLoad, completed, maxId, minId);
        addCommand(new MergeMessages(context, mergeParams));
    }

    private void addMergeThreadsCommand(List<MailThread> threadList, int from, int totalSize, String maxId, String minId) {
        // Same first-page rules as for messages but without the flag: from 0 means an initial
        // load, and fewer items than the limit on it means completed.
        MergeThreads.ThreadParams mergeParams = new MergeThreads.ThreadParams(
                threadList,
                params.getContainerId().longValue(),
                params.getAccount(),
                from == 0,
                from == 0 && totalSize < params.getLimit(),
                maxId,
                minId
        );
        addCommand(new MergeThreads(context, mergeParams));
    }

    private List<MailMessage> buildMessagesFromThreads(List<MailThread> threadList, long folderId) {
        List<MailMessage> result = new ArrayList<MailMessage>();
        for (MailThread thread : threadList) {
            // Each thread becomes one message row built from its representation in this folder.
            // The row's id is set to the thread's last message id there and the thread id is
            // stored, while the metadata string marks rows made here.
            MailThreadRepresentation representationByFolder = thread.getRepresentationByFolder(folderId);
            MailMessage message = new MailMessage();
            message.setAccountName(thread.getAccountName());
            message.setDate(representationByFolder.getDate());
            message.setFlagged(representationByFolder.isFlagged());
            message.setFolderId(folderId);
            message.setForwarded(representationByFolder.isForwarded());
            message.setHasAttaches(representationByFolder.hasAttach());
            message.setFrom(representationByFolder.getFrom());
            message.setTo(representationByFolder.getTo());
            message.setId(representationByFolder.getLastMessageId());
            message.setMailThreadId(thread.getId());
            message.setNewsletter(representationByFolder.isNewsletter());
            message.setPriority(representationByFolder.getPriority());
            message.setReplied(representationByFolder.isReplied());
            message.setSnippet(representationByFolder.getSnippet());
            message.setSubject(representationByFolder.getSubject());
            message.setTransactionCategory(representationByFolder.getTransactionCategory());
            message.setUnread(representationByFolder.isUnread());
            message.setMetaData("{From MergeGroupCommand}");
            result.add(message);
        }
        return result;
    }

    private void addMergeMetaThreadsCommand(List<MetaThread> metaThreadList, String maxId, String minId, int from) {
        MergeMetaThreads.Params params1 = new MergeMetaThreads.Params(metaThreadList,
                params.getAccount(),
                maxId,
                minId,
                from);
        addCommand(new MergeMetaThreads(context, params1));
    }

    /**
     * Takes the first element of each non-empty list when biggest is true and the last element
     * otherwise, skipping null or empty ids. It then returns the max or min, compared as strings
     * rather than as numbers, or null when no id was found. Example: first message id "120", first
     * thread id "118" and no meta-threads give "120" for biggest.
     */
    private String findLastMessageId(List<MailMessage> messageList, List<MailThread> threadList, List<MetaThread> metaThreadList,
                                     long folderId, boolean biggest) {
        List<String> ids = new ArrayList<String>();
        if (CollectionUtils2.isNotEmpty(messageList)) {
            String id = messageList.get(biggest ? 0 : messageList.size() - 1).getMailMessageId();
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }

        if (CollectionUtils2.isNotEmpty(threadList)) {
            String id = threadList.get(biggest ? 0 : threadList.size() - 1).getLastMessageId(folderId);
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }

        if (CollectionUtils2.isNotEmpty(metaThreadList)) {
            String id = metaThreadList.get(biggest ? 0 : metaThreadList.size() - 1).getLastMessageId();
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }

        if (ids.isEmpty()) {
            return null;
        } else {
            return biggest ? Collections.max(ids) : Collections.min(ids);
        }
    }
}
