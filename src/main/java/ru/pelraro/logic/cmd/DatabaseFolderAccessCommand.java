/*
 * Turns the raw response of a wrapped database command into a CommandStatus. After the superclass
 * runs the command, a cancelled command yields CANCELLED and a response without an exception
 * yields OK with its folder metadata. A folder access failure yields FOLDER_ACCESS_DENIED for the
 * inaccessible folder, and any other exception yields ERROR. The status is both set as the result
 * and returned in place of the response, and the constructor queues no command itself.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.FolderData;
import ru.pelraro.logic.content.FolderAccess;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;

public class DatabaseFolderAccessCommand extends AuthorizedCommandImpl {

    public DatabaseFolderAccessCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        Object t = super.onExecuteCommand(command, context);

        CommandStatus<?> result;
        if (command instanceof DatabaseCommand) {
            // Checked before the response is read, so a cancelled command's response is never cast
            // or inspected.
            if (command.isCancelled()) {
                result = new CommandStatus.CANCELLED<FolderData>();
                setResult(result);
            } else {
                AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) t;
                Throwable exception = response.getException();
                if (exception == null) {
                    FolderData data = response.getMeta();
                    result = new CommandStatus.OK<>(data);
                    setResult(result);
                } else if (exception instanceof FolderAccess.FolderAccessException) {
                    FolderAccess.FolderAccessException folderException = (FolderAccess.FolderAccessException) exception;
                    // Only the id of the folder that was refused is passed on, so callers can tell
                    // which folder failed.
                    result = new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderException.getInaccessibleFolder().getId());
                    setResult(result);
                } else {
                    result = new CommandStatus.ERROR<>(exception);
                    setResult(result);
                }
            }
            return (T) result;
        } else {
            // Thrown after the superclass has already run the command, so a non-database command
            // still executes before it is rejected here.
            throw new IllegalArgumentException("DatabaseFolderAccessCommand can be used only for wrap DatabaseCommandBase");
        }
    }
}
