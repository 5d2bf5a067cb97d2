/*
 * Runs a single SelectMTRCommand for an account and message id, and keeps the thread
 * representation found in its result. onExecuteCommand lets the parent run the command first and
 * then reads the item out of the response. getMailThreadRepresentation returns null until that has
 * happened.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

public class SelectMTRCommandRunner extends MailboxCommand {

    private MailThreadRepresentation mailThreadRepresentation;

    public SelectMTRCommandRunner(Context context, String account, long selfMessageId) {
        super();
        addCommand(new SelectMTRCommand(context, new SelectMTRCommand.Params(account, selfMessageId)));
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        if (command instanceof SelectMTRCommand) {
            // The result must be a CommonResponse, or the cast fails.
            mailThreadRepresentation = (MailThreadRepresentation) (((AsyncDbHandler.CommonResponse) result).getItem());
        } else {
            // Any other command type has already run through super before this exception is
            // raised.
            throw new IllegalStateException("use only for SelectMTRCommand");
        }
        return result;
    }

    public MailThreadRepresentation getMailThreadRepresentation() {
        return mailThreadRepresentation;
    }
}
