/*
 * Loads mail threads through the flow inherited from ThreadRepresentationHelper and hands folder
 * merging to a MergeFoldersHelper. Container merges and folder merges both go to the helper's
 * createFolderMergeCommand. Every executed command's result is also passed to the helper before
 * being returned unchanged.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

public class MailThreadsLoadCommand extends ThreadRepresentationHelper {

    private final MergeFoldersHelper<MailThread> mailThreadsHelper;

    public MailThreadsLoadCommand(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator);
        mailThreadsHelper = new MergeFoldersHelper<MailThread>(context, params.getAccount(), this);
    }

    @Override
    Command createContainersMergeCommand(List messages) {
        // The raw list is forwarded as folders, so the container items here are expected to be
        // MailBoxFolder entries.
        return findContainerItem(messages);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> findContainerItem(List<MailBoxFolder> folders) {
        return mailThreadsHelper.createFolderMergeCommand(folders);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // Called after the superclass has handled the command, so the helper sees the final
        // result.
        mailThreadsHelper.handleCommandResult(command, result);
        return result;
    }

}
