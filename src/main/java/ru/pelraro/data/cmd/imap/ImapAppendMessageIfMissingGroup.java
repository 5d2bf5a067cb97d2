/*
 * Appends a message to a folder looked up by id only when the folder does not already hold it.
 * Before the inherited append is queued, a check command for the same message and resolved folder
 * name is queued, so the check runs first. A positive answer drops the append and reports success,
 * and a missing folder also ends with success and no append.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;
import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import org.json.JSONException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

class ImapAppendMessageIfMissingGroup extends ImapAppendMessageGroup {

    public ImapAppendMessageIfMissingGroup(Context context, MailboxContext mailbox, long folderId,
                                           MimeMessage message, Flags.Flag[] flags) {
        super(context, folderId, message, flags, MailboxUtils.getLogin(mailbox),
                MailboxUtils.toServerApi(mailbox));
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        ImapCheckMessageInFolder.CheckParams params =
                new ImapCheckMessageInFolder.CheckParams(getMessage(), getFolderName());
        // Queued before super.onStoreReady so the check precedes the append command.
        addCommand(new ImapCheckMessageInFolder(store, params));
        super.onStoreReady(store);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T handled = super.onExecuteCommand(cmd, context);
        if (cmd instanceof ImapCheckMessageInFolder) {
            CommandStatus<Boolean> status = (CommandStatus<Boolean>) handled;
            if (status instanceof CommandStatus.OK) {
                if (status.getData()) {
                    // Message already present: the remaining commands, the append included, are
                    // dropped.
                    removeAllCommands();
                    setResult(new CommandStatus.OK<>());
                }
            } else {
                abortWith(status);
            }
        }
        return handled;
    }

    @Override
    protected void onFolderMissing(long folderId) {
        removeAllCommands();
        setResult(new CommandStatus.OK<>());
    }
}
