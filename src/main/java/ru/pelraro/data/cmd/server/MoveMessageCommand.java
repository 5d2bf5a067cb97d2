/*
 * Base for mass operations that move mail messages. It hooks into the execution of each
 * sub-command and returns every result unchanged. When a SelectChangedMailsCommand succeeds, the
 * changed messages it found are passed to executeChunked, so they are processed in chunks within
 * the same operation. Subclasses fix the type of sub-command T.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MassOperationCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MoveMessageToFolder")
public abstract class MoveMessageCommand<T extends Command<?, ? extends CommandStatus<?>>> extends MassOperationCommand<MailMessage, T> {
    private final static Log log = Log.getLog(MoveMessageCommand.class);

    public MoveMessageCommand(Context context, MailboxContext contentHandler, boolean doSync) {
        super(context, contentHandler, doSync);
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        // The parent runs the command first, so the result can be inspected before it is returned.
        final T result = super.onExecuteCommand(cmd, context);
        if (cmd instanceof SelectChangedMailsCommand && DatabaseCommand.isSuccess(result)) {
            // The cast assumes a successful SelectChangedMailsCommand yields a CommonResponse
            // whose object is ChangedMessages.
            AsyncDbHandler.CommonResponse<SelectChangedMailsCommand.ChangedMessages, ?> response = (AsyncDbHandler.CommonResponse<SelectChangedMailsCommand.ChangedMessages, ?>) result;
            SelectChangedMailsCommand.ChangedMessages changedMessages = (SelectChangedMailsCommand.ChangedMessages) response.getObj();
            // A null or empty list starts no chunked work; e.g. three changed messages become an
            // array of three passed to executeChunked.
            if (changedMessages != null && changedMessages.getMessages().size() > 0) {
                executeChunked(changedMessages.getMessages().toArray(new MailMessage[0]));
            }
        }
        return result;
    }
}
