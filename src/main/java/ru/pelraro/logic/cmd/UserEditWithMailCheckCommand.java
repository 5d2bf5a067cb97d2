/*
 * Wraps a UserEditCommand so that a successful edit with mail-check settings is also written to
 * the local profile. When the edit returns OK and its params are MailCheckUserEditParams, an
 * UpdateMailCheckProfileCommand is queued with the disabled flag. If that database step fails, its
 * status replaces this command's result. Other results pass through unchanged.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.UpdateMailCheckProfileCommand;
import ru.pelraro.data.cmd.server.MailCheckUserEditParams;
import ru.pelraro.data.cmd.server.ServerCommandWrapper;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.CommandStatusUtils;

public class UserEditWithMailCheckCommand extends ServerCommandWrapper<UserEditCommand>  {

    public UserEditWithMailCheckCommand (Context context, MailboxContext mailboxContext, UserEditCommand command) {
        super(context, mailboxContext, command);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext cmdContext) throws JSONException {
        T status = super.onExecuteCommand(command, cmdContext);
        if (command instanceof UserEditCommand && CommandStatusUtils.statusOK(status)) {
            UserEditCommand.Params userEditCommandParams = ((UserEditCommand) command).getParams();
            // Other params queue nothing, so only mail-check edits touch the local profile.
            if (userEditCommandParams instanceof MailCheckUserEditParams) {
                MailCheckUserEditParams mailCheckEditParams = (MailCheckUserEditParams) userEditCommandParams;
                addCommand(new UpdateMailCheckProfileCommand(getAppContext(), getLogin(), mailCheckEditParams.isDisabled()));
            }
        } else if (command instanceof UpdateMailCheckProfileCommand) {
            // A successful database update leaves the result untouched here; only a failure
            // overrides it.
            if (!DatabaseCommand.isSuccess(((UpdateMailCheckProfileCommand) command).getResult())){
                setResult(status);
            }
        }

        return status;
    }
}
