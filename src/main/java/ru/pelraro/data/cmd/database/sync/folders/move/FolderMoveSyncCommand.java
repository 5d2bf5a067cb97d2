/*
 * Runs FolderMoveCmd first and, in onExecuteCommand, reacts to each child's result. After a
 * successful move it queues one sync reference insert per source folder, all pointing at the
 * destination folder with one timestamp. Each stored reference then queues an InsertSyncActionToDb
 * of type CHANGE_MAIL_FOLDER_MOVE with the reference's id. The status is decided by the local move
 * alone.
 */
package ru.pelraro.data.cmd.database.sync.folders.move;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.InsertSyncActionToDb;
import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.cmd.database.folders.move.FolderMoveCmd;
import ru.pelraro.data.cmd.database.folders.move.FolderMoveParams;
import ru.pelraro.data.cmd.database.sync.base.InsertSyncReferenceInfoCommand;
import ru.pelraro.data.cmd.database.sync.base.SyncReferenceCommands;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Moves all the letters of some folders into another at once: first in the database
 * (FolderMoveCmd, whose undo data this command's OK carries), then records, per source
 * folder, the move with its time and a pending sync action, so MoveFolderSyncCmd sends it later.
 */
public class FolderMoveSyncCommand extends MailboxCommand {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final FolderMoveParams params;

    public FolderMoveSyncCommand(Context context, MailboxContext mailboxContext, FolderMoveParams params) {
        this.context = context.getApplicationContext();
        this.mailboxContext = mailboxContext;
        this.params = params;
        setResult(new CommandStatus.NOT_EXECUTED<>());
        addCommand(new FolderMoveCmd(this.context, mailboxContext, params));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        String login = mailboxContext.getProfile().getLogin();
        if (command instanceof FolderMoveCmd) {
            // The status is set as soon as the local move ends, whether OK with the move's meta or
            // ERROR, and the later sync record inserts do not change it.
            setResult(DatabaseCommand.isSuccess(result)
                    ? new CommandStatus.OK<>(((AsyncDbHandler.CommonResponse<?, ?>) result).getMeta())
                    : new CommandStatus.ERROR<>());
            // A failed move queues no sync records, so nothing is sent for letters that did not
            // move.
            if (DatabaseCommand.isSuccess(result)) {
                // The shared time and the destination id params.getFolderId() go into every source
                // folder's record.
                long now = System.currentTimeMillis();
                for (FolderInfo folder : params.getFolders()) {
                    addCommand(SyncReferenceCommands.create(this.context,
                            new ChangeFolderMoveSyncInfo(login, folder.getFolderId(), params.getFolderId(), now)));
                }
            }
        } else if (command instanceof InsertSyncReferenceInfoCommand && result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            // Only a reference that was actually stored (count above 0) leads to a pending action,
            // which uses the id the stored info carries.
            if (response.getCount() > 0 && response.getItem() instanceof ChangeFolderMoveSyncInfo) {
                ChangeFolderMoveSyncInfo info = (ChangeFolderMoveSyncInfo) response.getItem();
                addCommand(new InsertSyncActionToDb(this.context,
                        new InsertSyncActionToDb.SyncActionParams(SyncActionType.CHANGE_MAIL_FOLDER_MOVE, info.getId(), login)));
            }
        }
        return result;
    }
}
