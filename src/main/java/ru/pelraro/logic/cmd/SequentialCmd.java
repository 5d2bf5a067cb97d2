/*
 * Queues two commands in order. When the first reports at least one row without an exception, it
 * calls removeAllCommands so the queued sync command need not run.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.ClassCommandFilter;

public class SequentialCmd extends ClassCommandFilter {

    private Command<?, ?> firstCommand;

    public SequentialCmd(Context context, MailboxContext params, Command<?, ?> firstCommand,
                         SyncMailItemsCommand<?, ?, ?> secondCommand) {
        super(context, SyncMailItemsCommand.class, MailboxUtils.getLogin(params), MailboxUtils.toServerApi(params));
        this.firstCommand = firstCommand;
        addCommand(firstCommand);
        addCommand(secondCommand);
    }

    @Override
    @CheckForNull
    @Nullable
    protected <V> V onExecuteCommand(Command<?, V> command, CommandContext params) throws JSONException {
        V result = super.onExecuteCommand(command, params);
        if (command == firstCommand && result != null) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // The first command's result is cast to a CommonResponse whose count is an Integer. A
            // count of 0 or an exception leaves the queue as it is.
            if (!response.hasException() && (Integer) response.getCount() > 0) {
                removeAllCommands();
            }
        }
        return result;
    }
}
