/*
 * Sends a move-flag update for a set of message ids and records the resulting moves on an undo
 * stack. The queue holds an optional folder lookup, the UpdateMailMessageMove command and an
 * update of the folder's last message id to the smallest id. onExecuteCommand aborts with
 * ERROR_FOLDER_NOT_EXIST when the lookup finds no folder. Otherwise each CommonResponse is turned
 * into a status, and moves from successful responses are pushed onto the stack.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.FolderData;
import ru.pelraro.data.cmd.database.MailMessageMove;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.cmd.database.UndoOperationStack;
import ru.pelraro.data.cmd.database.UpdateFolderLastMessageId;
import ru.pelraro.data.cmd.database.UpdateMailMessageMove;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.AccountSettings;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel=Level.V, logTag="UpdateMoveFlag")
public class UpdateMoveFlagCommand extends AuthorizedCommandImpl {
    private static final Log log = Log.getLog(UpdateMoveFlagCommand.class);
    /**
     * writer is an UndoOperationStack, and it is returned inside the OK status.
     */
    private final FolderData writer;
    private final long folderId;

    /**
     * The two convenience constructors differ only in whether flagsToSend is passed to
     * UpdateMailMessageMove.Params.
     */
    public UpdateMoveFlagCommand(Context context, MailboxContext dataSource, AccountSettings settings, long folderId, int flagsToSend, String[] ids) {
        this(context, dataSource, folderId, ids, new UpdateMailMessageMove(context,
                new UpdateMailMessageMove.Params(folderId, flagsToSend,
                        ids, MailboxUtils.getLogin(dataSource), MailboxUtils.toServerApi(dataSource)), settings));
    }

    public UpdateMoveFlagCommand(Context context, MailboxContext dataSource, AccountSettings settings, long folderId, String[] ids) {
        this(context, dataSource, folderId, ids, new UpdateMailMessageMove(context,
                new UpdateMailMessageMove.Params(folderId,
                        ids, MailboxUtils.getLogin(dataSource), MailboxUtils.toServerApi(dataSource)), settings));
    }

    public UpdateMoveFlagCommand(Context context, MailboxContext dataSource, long folderId, String[] ids, UpdateMailMessageMove updateCommand) {
        super(context, MailboxUtils.getLogin(dataSource), MailboxUtils.toServerApi(dataSource));
        writer = new UndoOperationStack(context);
        this.folderId = folderId;
        // Folder id -1L skips the lookup, so no folder existence check happens.
        if(folderId != -1L) {
            addCommand(new LoadFolderDirect(context, new TaggedValue<>(folderId, dataSource.getProfile().getLogin())));
        }
        addCommand(updateCommand);
        // Arrays.sort reorders the caller's array in place, and its first element is then the
        // smallest in String order; an empty array throws here. Example: {"b3", "a7"} gives
        // firstId "a7".
        Arrays.sort(ids);
        String firstId = ids[0];
        addCommand(new UpdateFolderLastMessageId(context, new UpdateFolderLastMessageId.Params(folderId, firstId, false,
                MailboxUtils.getLogin(dataSource), MailboxUtils.toServerApi(dataSource))));
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // A folder lookup with no object means the folder is missing, so the remaining commands
        // are dropped and the result becomes ERROR_FOLDER_NOT_EXIST.
        if (command instanceof LoadFolderDirect && result instanceof CommonResponse && ((CommonResponse) result).getObj() == null) {
            removeAllCommands();
            setResult(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
        } else if (result instanceof CommonResponse) {
            CommonResponse response = (CommonResponse) result;
            if (DatabaseCommand.isSuccess(response)) {
                FolderData databaseResult = response.getMeta();
                if (databaseResult != null) {
                    // The cursor is closed in finally even if a push fails, and flush runs only
                    // after all rows are pushed.
                    FolderData.CloseableCursor cursor = databaseResult.iterator(true);
                    try {
                        while (cursor.hasNext()) {
                            writer.push((MailMessageMove<?>) cursor.next());
                        }
                        writer.flush();
                    } finally {
                        cursor.close();
                    }
                }

                // The returned value is replaced by the status too, so the parent sees the status
                // rather than the raw response.
                result = (T) new CommandStatus.OK<>(writer);
                setResult(result);
            } else {
                result = (T) new CommandStatus.ERROR<>(response.getException());
                setResult(result);
            }
        }
        return result;
    }

}
