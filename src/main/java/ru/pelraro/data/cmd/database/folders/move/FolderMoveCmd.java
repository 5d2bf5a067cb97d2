/*
 * Runs a folder move as a composite command that queues a move command and then, only if that move
 * reports no exception, a database update. Execution is wrapped in a cache batch, and results are
 * checked one command at a time. A failed move drops any queued work and becomes the overall
 * result. A successful run feeds both responses into a shared ThreadMoveResultHandler, whose
 * combined result becomes the command's final result.
 */
package ru.pelraro.data.cmd.database.folders.move;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cache.CacheManager;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.folders.ThreadMoveResultHandler;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.StateKeeper;

public class FolderMoveCmd extends MailboxCommand {

    /**
     * Collects the responses of both commands in the order they complete, and produces the
     * combined final result.
     */
    private final ThreadMoveResultHandler folderDbHelper;
    private final Context context;
    private final FolderMoveParams params;
    private final CacheManager cache;

    public FolderMoveCmd(Context context, MailboxContext mailboxContext, FolderMoveParams params) {
        folderDbHelper = new ThreadMoveResultHandler(context);
        this.context = context;
        this.params = params;
        cache = CommonDataManager.getInstance(context).getObjectCache();

        // Only the move command is queued up front; the database update is added later, once the
        // move's result has been checked.
        addCommand(new MoveFoldersCommand(context, mailboxContext, params.getFolders(), params.getFolderId()));
    }

    @Override
    @Nullable
    protected Object onExecute(CommandContext cmdContext) {
        try {
            // The finally block ends the batch even if a queued command throws, so a begin is
            // never left without its end.
            cache.beginBatch();
            return super.onExecute(cmdContext);
        } finally {
            cache.endBatch();
        }
    }

    @Override
    @Nullable
    protected <R> R onExecuteCommand(Command<?, R> cmd, CommandContext cmdContext) throws JSONException {
        Object result = super.onExecuteCommand(cmd, cmdContext);

        // Results are dispatched by command type, because this method sees every child command's
        // result.
        if (cmd instanceof MoveFoldersCommand) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // A null response skips this branch and is treated as success.
            if (response != null && response.hasException()) {
                // Clears the queue so that no later command runs after a failed move, and rewraps
                // the exception as the overall result.
                removeAllCommands();
                result = new AsyncDbHandler.CommonResponse(response.getException());
                setResult(result);
                return (R) result;
            }

            folderDbHelper.addResponse(response);
            final AccountSettings settings = StateKeeper.from(context).getDaoFactory();
            // Appending here makes the database update run after the move and only when the move
            // succeeded.
            addCommand(new UpdateFolderMoveDbCmd(context, params, settings));
        } else if (cmd instanceof UpdateFolderMoveDbCmd){
            folderDbHelper.addResponse((AsyncDbHandler.CommonResponse) result);
            // Merges the move response and the database response into the command's final result.
            result = new AsyncDbHandler.CommonResponse<>(folderDbHelper.getResult());
            setResult(result);
        }
        return (R) result;
    }
}
