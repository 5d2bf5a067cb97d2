/*
 * Runs a single move-attachment command inside a filter limited to the MoveAttachmentCommand class
 * and republishes each child result as its own.
 */
package ru.pelraro.logic.cmd;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.logic.cmd.attachments.MoveAttachmentCommand;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.serverapi.ClassCommandFilter;

public class AttachmentsCommand extends ClassCommandFilter {

    public AttachmentsCommand(MoveAttachmentCommand moveCommand) {
        super(moveCommand.getContext(), MoveAttachmentCommand.class, MailboxUtils.getLogin(null), MailboxUtils.toServerApi(null));
        addCommand(moveCommand);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        // Every child result overwrites the stored one, so the last child to finish decides the
        // group's result.
        T result = super.onExecuteCommand(command, context);
        setResult(result);
        return result;
    }
}
