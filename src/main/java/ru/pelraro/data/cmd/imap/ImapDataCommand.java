/*
 * Completes an attachment save for an IMAP mailbox by wrapping the file of an attachment download
 * command, which is built for the mailbox profile's login. It runs on the executor registered
 * under the IMAP key.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.logic.cmd.AttachDownloadCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

class ImapDataCommand extends Command<AttachCommands.AttachInfo, AttachCommands.SaveResult> {

    private final AttachDownloadCommand flowCommand;

    public ImapDataCommand(Context context, MailboxContext mailbox, AttachCommands.AttachInfo params) {
        super(params);
        // The download command is created once per instance from the profile login and the same
        // attach info.
        flowCommand = new AttachDownloadCommand(context, mailbox.getProfile().getLogin(), params);
    }

    @Override
    protected AttachCommands.SaveResult onExecute(CommandContext context) {
        return executeFlow(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IMAP");
    }

    protected AttachCommands.SaveResult executeFlow(CommandContext context) {
        // Returns null when the download command reports no content; the command context is not
        // consulted.
        if (flowCommand.hasContent()) {
            return new AttachCommands.SaveResult(flowCommand.getFile());
        } else {
            return null;
        }
    }
}
