/*
 * Loads a page of mail threads for one folder and keeps the local database in step with it,
 * filling in the thread-specific hooks of its generic base command. The server request comes from
 * the mailbox transport. The answer is merged either as an ordered reference list or as plain
 * threads, depending on a StateKeeper flag. A successful merge queues a reload of the account's
 * folders, whose result is passed to setFolders. Folders and threads that the answer refers to but
 * that are missing locally become sub-commands of their own.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.DeleteObsoleteThreads;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadFolder;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.MergeThreads;
import ru.pelraro.data.cmd.database.RemoveObsoleteReferencesCmd;
import ru.pelraro.data.cmd.database.UpdateFoldersCountersCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.util.StateKeeper;

public class ThreadRepresentationHelper extends AbstractCheckNewMetaThreadsCommand<MailThread> {

    @Override
    Command createContainersMergeCommand(List<MailBoxFolder> folders) {
        // Merges the folder list carried in the answer into the database for the account, through
        // findContainerItem.
        return findContainerItem(folders);
    }

    public ThreadRepresentationHelper(Context context, LoadMailsParams<Long> loadParams) {
        super(context, loadParams);
    }

    public ThreadRepresentationHelper(Context context, LoadMailsParams<Long> loadParams, RequestInitiator requestInitiator) {
        super(context, loadParams, requestInitiator);
    }

    @Override
    boolean hasMoreItems(List<MailThread> mails, MailBoxFolder dbState, int limit) {
        // Compares against the limit in the load params, not the limit argument. A full page, such
        // as 60 threads with a limit of 60, means more may follow; 59 means the end was reached.
        return mails.size() >= getLoadParams().getLimit();
    }

    @Override
    long getTotalCount() {
        // The total used for paging is the threads count stored on the container folder.
        return getThreadsCount(getContainerItem());
    }

    int getThreadsCount(MailBoxFolder folder) {
        return folder.getThreadsCount();
    }

    @Override
    protected List<Command> createSubCommands(Collection<Long> missingFolders, Collection<String> missingThreads) {
        List<Command> subCommands = new ArrayList<>();
        // Each thread that is referenced but missing locally gets its own message load, built with
        // the fixed values 0 and 60.
        for (String missingThread : missingThreads) {
            LoadMailsParams<String> messageThreadParams = new LoadMailsParams<>(getLoadParams().getMailboxContext(), missingThread, 0, 60);
            subCommands.add(new ThreadMessagesLoadCommand(context, messageThreadParams));
        }
        for (Long missingFolder : missingFolders) {
            LoadMailsParams<Long> subParams = new LoadMailsParams<>(getLoadParams().getMailboxContext(), missingFolder, 0, 60);
            // A missing folder whose params equal this command's own is skipped, so the helper
            // doesn't queue a copy of itself.
            if (!getLoadParams().equals(subParams)) {
                subCommands.add(new ThreadRepresentationHelper(context, subParams));
            }
        }
        return subCommands;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T response = super.onExecuteCommand(command, commandContext);
        // The order matters: once threads are merged, the folders are reloaded. Only a successful
        // result of that reload reaches setFolders. Every other command's result passes through
        // unchanged.
        if (isMergeSuccessful(command, response)) {
            addCommand(new LoadFolders(getAppContext(), getLoadParams().getAccount()));
        } else if (command instanceof LoadFolders && DatabaseCommand.isSuccess(response)) {
            @SuppressWarnings("unchecked")
            List<MailBoxFolder> folders = ((AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) response).getList();
            setFolders(folders);
        }
        return response;
    }

    @Override
    protected String getItemId(MailThread mailThread) {
        // Threads are identified by their last message id. Here 0L is passed, while cleanup passes
        // the container id.
        return mailThread.getLastMessageId(0L);
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(TaggedValue<Long> id) {
        return new LoadFolder(context, id);
    }

    @Override
    Command<?, ?> createCommand(LoadMailsParams<Long> loadParams, final RequestInitiator requestInitiator) {
        return getLoadParams().getMailboxContext().getTransport().createLoadThreadsCommand(context, loadParams, requestInitiator);
    }

    @Override
    Command<?, ?> buildMergeCommand(List<MailThread> mails, int id) {
        // The reference-table flag picks the merge. The ordered list merge gets a copy of the list
        // plus the container id and the page limit; otherwise the plain MergeThreads merge gets
        // the load params.
        boolean reference = StateKeeper.from(getAppContext()).isReferenceTableEnabled();
        if (reference) {
            MergeOrderedMailList.Params mergeOrderedMailListParam = new MergeOrderedMailList.Params(
                    new ArrayList<>(mails), getLoadParams().getAccount(), getLoadParams().getContainerId(), id, getLoadParams().getLimit()
            );
            return new MergeOrderedMailList(getAppContext(), mergeOrderedMailListParam);
        }
        return new MergeThreads(getAppContext(), new MergeThreads.Params(mails, getLoadParams(), id));
    }

    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> findContainerItem(List<MailBoxFolder> mails) {
        return new MergeFolders(context, new MergeChunkToDb.ChunkParams<>(mails, getLoadParams().getAccount()));
    }

    @Override
    Command<?, ?> createUpdateCommand(List<MailBoxFolder> chunk) {
        // A threads answer holds the folders asked for: their counters are updated, as the letters' helper does.
        return new UpdateFoldersCountersCommand(getAppContext(), new UpdateFoldersCountersCommand.FoldersParams(chunk));
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // Expects at least one accumulated item, because the last one bounds what counts as
        // obsolete. An empty list makes get throw IndexOutOfBoundsException.
        MailThread lastMailThread = getAccumulatedItems().get(getAccumulatedItems().size() - 1);
        // Uses the same flag as buildMergeCommand, so the cleanup branch follows the same storage
        // choice as the merge.
        if (StateKeeper.from(getAppContext()).isReferenceTableEnabled()) {
            RemoveObsoleteReferencesCmd.Params removeParams = new RemoveObsoleteReferencesCmd.Params(
                    getLoadParams().getAccount(), getLoadParams().getContainerId(), lastMailThread
            );
            return new RemoveObsoleteReferencesCmd(getAppContext(), removeParams);
        }
        DeleteObsoleteThreads.Params cleanupParams = new DeleteObsoleteThreads.Params(
                getLoadParams(), lastMailThread.getLastMessageId(getLoadParams().getContainerId()));
        return new DeleteObsoleteThreads(getAppContext(), cleanupParams);
    }

    @Override
    protected void setItemTimestamp(MailBoxFolder folder, long lastModified) {
        super.setItemTimestamp(folder, lastModified);
        // The threads-specific time is stored as well. getItemTimestamp reads only that one, so
        // thread sync keeps its own freshness mark on the folder.
        folder.setThreadsLastModified(lastModified);
    }

    @Override
    protected long getItemTimestamp(MailBoxFolder folder) {
        return folder.getThreadsLastModified();
    }

    @Override
    protected void onItemsLoaded(List<MailThread> threads) {
        super.onItemsLoaded(threads);
        // An empty page leaves the server last message id untouched. Otherwise the first thread of
        // the page supplies it, resolved against the folder's own id.
        if (threads.size() > 0) {
            final MailBoxFolder folder = getContainerItem();
            final MailThread lastThread = threads.get(0);
            folder.setServerLastMessageId(lastThread.getLastMessageId(folder.getId()));
        }
    }
}
