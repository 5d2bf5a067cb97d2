package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Same as CheckNewEmailsCommand, but folder merging and its results go through MergeFoldersHelper.
 */
public class CheckNewEmailsWithFolders extends CheckNewEmailsCommand {

    private final MergeFoldersHelper<MailMessage> folderMerger;

    public CheckNewEmailsWithFolders(Context context, LoadMailsParams<Long> loadMailsParams, RequestInitiator initiator) {
        super(context, loadMailsParams, initiator);
        folderMerger = new MergeFoldersHelper<>(context, loadMailsParams.getAccount(), this);
    }

    @Override
    Command createContainersMergeCommand(List list) {
        return findContainerItem(list);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> findContainerItem(List<MailBoxFolder> folders) {
        return folderMerger.createFolderMergeCommand(folders);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext executeContext) throws JSONException {
        T status = super.onExecuteCommand(cmd, executeContext);
        // The helper sees every result after the parent handled it, including results of commands
        // the parent queued.
        folderMerger.handleCommandResult(cmd, status);
        return status;
    }
}
