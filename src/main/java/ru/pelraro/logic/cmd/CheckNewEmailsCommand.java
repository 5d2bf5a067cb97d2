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
import ru.pelraro.data.cmd.database.DeleteObsoleteMessages;
import ru.pelraro.data.cmd.database.LoadEntity;
import ru.pelraro.data.cmd.database.LoadFolder;
import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeMessages;
import ru.pelraro.data.cmd.database.RemoveObsoleteReferencesCmd;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.cmd.database.UpdateFoldersCountersCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckNewEmails")
public class CheckNewEmailsCommand extends AbstractCheckNewMetaThreadsCommand<MailMessage> {

    private static final Log log = Log.getLog(CheckNewEmailsCommand.class);

    public CheckNewEmailsCommand(Context context, LoadMailsParams<Long> loadMailsParams) {
        super(context, loadMailsParams);
    }

    public CheckNewEmailsCommand(Context context, LoadMailsParams<Long> loadMailsParams, RequestInitiator initiator) {
        super(context, loadMailsParams, initiator);
    }

    @Override
    Command createContainersMergeCommand(List list) {
        return findContainerItem(list);
    }

    @Override
    boolean hasMoreItems(List<MailMessage> list, MailBoxFolder mailBoxFolder, int newOffset) {
        // More pages exist while the next offset is below the folder's message count; with 40
        // messages, offset 40 stops paging.
        return newOffset < getMessagesCount(mailBoxFolder);
    }

    @Override
    long getTotalCount() {
        return getMessagesCount(getContainerItem());
    }

    int getMessagesCount(MailBoxFolder folder) {
        return folder.getMessagesCount();
    }

    @Override
    protected List<Command> createSubCommands(Collection<Long> folderIds, Collection<String> logins) {
        List<Command> subCmd = new ArrayList<>();

        for (Long folderId : folderIds) {
            // Each sub-command checks one folder from offset 0 with a limit of 60.
            LoadMailsParams loadParams = new LoadMailsParams<>(getLoadParams().getMailboxContext(), folderId, 0, 60);

            //add new command only if params differ from this command's own
            if (!getLoadParams().equals(loadParams)) {
                subCmd.add(new CheckNewEmailsCommand(context, loadParams));
            }

        }
        return subCmd;
    }

    @Override
    LoadEntity<Long, MailBoxFolder> createLoadEntity(TaggedValue<Long> criteria) {
        return new LoadFolder(context, criteria);
    }

    @Override
    Command<?, ?> createCommand(final LoadMailsParams<Long> loadParams, RequestInitiator initiator) {
        return getLoadParams().getMailboxContext().getTransport().createLoadMailsCommand(context, loadParams, initiator);
    }

    @Override
    Command<?, ?> buildMergeCommand(List<MailMessage> list, int localCount) {
        final Command<?, ?> command;
        // The reference-table setting picks both the merge here and the matching cleanup in
        // createCleanupCommand; the two must agree.
        if (StateKeeper.from(getContext()).isReferenceTableEnabled()) {
            MergeOrderedMailList.Params params = new MergeOrderedMailList.Params(new ArrayList<>(list),
                    getLoadParams().getAccount(), getLoadParams().getContainerId(),
                    localCount, getLoadParams().getLimit());
            command = new MergeOrderedMailList(getContext(), params);
        } else {
            MergeMailItems.ContainerParams params = new MergeMailItems.ContainerParams<>(list, getLoadParams(), localCount);
            command = new MergeMessages(getContext(), params);
        }
        return command;
    }

    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> findContainerItem(List<MailBoxFolder> folders) {
        MergeChunkToDb.ChunkParams<MailBoxFolder> params = new MergeChunkToDb.ChunkParams<>(folders, getLoadParams().getAccount());
        return new MergeFolders(context, params);
    }

    @Override
    Command<?, ?> createUpdateCommand(List<MailBoxFolder> items) {
        return new UpdateFoldersCountersCommand(getContext(), new UpdateFoldersCountersCommand.FoldersParams(items));
    }

    @Override
    Command<?, ?> createCleanupCommand() {
        // Throws if nothing has been accumulated; must only run after at least one item was added.
        MailMessage lastItem = getAccumulatedItems().get(getAccumulatedItems().size() - 1);

        final Command<?, ?> result;

        if (StateKeeper.from(getContext()).isReferenceTableEnabled()) {
            RemoveObsoleteReferencesCmd.Params params = new RemoveObsoleteReferencesCmd.Params(getAccount(),
                    getLoadParams().getContainerId(), lastItem);
            result = new RemoveObsoleteReferencesCmd(getContext(), params);
        } else {
            DeleteObsoleteMessages.Params params = new DeleteObsoleteMessages.Params<>(getLoadParams(), lastItem.getId(), "mFolder");
            result = new DeleteObsoleteMessages(getContext(), params);
        }

        return result;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executeContext) throws JSONException {
        T status = super.onExecuteCommand(cmd, executeContext);

        // This override assumes the merge response object is a MergeMailItems.MergeResult, on top
        // of the base class reading it as a FolderMergeResult.
        if (isMergeSuccessful(cmd, status)) {
            MergeMailItems.MergeResult mergeResult = (MergeMailItems.MergeResult) ((AsyncDbHandler.CommonResponse) status).getObj();
            String lastAddMessageId = mergeResult.getLastId();
            log.d("lastAddMessageId=" + lastAddMessageId);
            // A reversed merge updates the folder record even when no last id was returned.
            if (lastAddMessageId != null || mergeResult.isReversed()) {
                UpdateFolderLastMessageId.Params params = new UpdateFolderLastMessageId.Params(getLoadParams().getContainerId(), lastAddMessageId,
                        mergeResult.isReversed(), getLogin(), getServerApi());
                addCommand(new UpdateFolderLastMessageId(context, params));
            }
            //noinspection unchecked
            addCommand(new LoadFolders(getContext(), getLoadParams().getAccount()));
        } else if (cmd instanceof LoadFolders && DatabaseCommand.isSuccess(status)) {
            setFolders(((AsyncDbHandler.CommonResponse) status).getList());
        }
        return status;
    }

    @Override
    protected String getItemId(MailMessage item) {
        return item.getMailMessageId();
    }

    @Override
    protected void setItemTimestamp(MailBoxFolder folder, long lastModified) {
        super.setItemTimestamp(folder, lastModified);
        folder.setMessagesLastModified(lastModified);
    }

    @Override
    protected long getItemTimestamp(MailBoxFolder folder) {
        return folder.getMessagesLastModified();
    }

    @Override
    int getNextOffset() {
        // Clamped to [0, count - 1]: with 25 messages an offset of 60 becomes 24, and with 0
        // messages it becomes 0.
        return Math.max(Math.min(super.getNextOffset(), getMessagesCount(getContainerItem()) - 1), 0);
    }

    @Override
    protected void onItemsLoaded(final List<MailMessage> messages) {
        super.onItemsLoaded(messages);
        if (messages.size() > 0) {
            // The first loaded message is stored as the folder's newest server message.
            getContainerItem().setServerLastMessageId(messages.get(0).getMailMessageId());
        }
    }

}
