/*
 * Sends a user-edit request that turns the meta-thread option on or off. After the server accepts
 * it, the same value is written locally through SyncLocalMetaThreadOptionCommand. The requested
 * value is kept in a field because only the edit command's status is read, and onExecuteCommand
 * uses that field when it queues the local sync.
 */
package ru.pelraro.logic.cmd.metathreads;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ApiStatus;
import ru.pelraro.serverapi.ClassCommandFilter;

public class MetaThreadOptionEditCommand extends ClassCommandFilter{

    /**
     * The value sent to the server; it is reused for the local sync after a successful edit.
     */
    private final boolean enabled;

    public MetaThreadOptionEditCommand(Context context, MailboxContext mailboxContext, boolean enabled) {
        super(context, UserEditCommand.class, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        this.enabled = enabled;
        final UserEditCommandFactory userEditCmdFactory = new UserEditCommandFactory(context, mailboxContext);
        addCommand(userEditCmdFactory.createMetaThreadsCommand(enabled));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(cmd, commandContext);
        if (cmd instanceof UserEditCommand) {
            CommandStatus<?> commandStatus = ((UserEditCommand) cmd).getResult();
            // A failed edit queues nothing, so the local preference and folder markers keep their
            // previous state.
            if(ApiStatus.statusOK(commandStatus)) {
                addCommand(new SyncLocalMetaThreadOptionCommand(getContext(), new SyncLocalMetaThreadOptionCommand.Params(getAccount(), enabled)));
            }
        }
        return result;
    }
}
