/*
 * Runs the folder load but builds its folder merges through MergeFoldersHelper, whose merge also
 * reports which folders changed. After every sub-command the helper gets the result and hands the
 * changed folders, minus the current one, back to this command.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

public class FoldersMergeCommand extends FoldersLoadCommand {

    /**
     * Assigned after the super constructor returns. That constructor only queues the load entity,
     * so the helper is first needed when handleLoadResult builds the folder merge.
     */
    private final MergeFoldersHelper<?> folderMerger;

    @Override
    Command createContainersMergeCommand(List list) {
        return createFoldersMergeCommand(list);
    }

    public FoldersMergeCommand(Context context, LoadMailsParams<Long> params, RequestInitiator level) {
        super(context, params, level, false);
        folderMerger = new MergeFoldersHelper<>(context, params.getAccount(), this);
    }

    @Override
    MergeChunkToDb<? extends MergeChunkToDb.ChunkParams<MailBoxFolder>, ?, Integer> createFoldersMergeCommand(List<MailBoxFolder> containerItems) {
        return folderMerger.createFolderMergeCommand(containerItems);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T mergeResult = super.onExecuteCommand(command, commandContext);
        folderMerger.handleCommandResult(command, mergeResult);
        return mergeResult;
    }
}
