/*
 * Works as a command group. Once the base group has a connected IMAPStore, onStoreReady queues a
 * FindMessageCommand. onExecuteCommand then copies that command's result into the group's result
 * and passes every other sub-command's result through unchanged. The lookup opens the folder
 * read-only, asks for the message by UID and closes the folder without expunging in a finally
 * block, so the folder is closed whether the lookup returns or throws.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.Nullable;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import org.json.JSONException;

import java.io.IOException;

import javax.mail.Folder;
import javax.mail.MessagingException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Signs in and looks up the message the IMAP values point at (folder full name and UID). The
 * result is OK with the values when the message is still on the server, else ERROR.
 */
class ImapValuesCommand extends ImapCommandGroup {

    private final ImapValues values;

    public ImapValuesCommand(Context context, MailboxContext account, ImapValues values) {
        super(context, MailboxUtils.getLogin(account), MailboxUtils.toServerApi(account));
        this.values = values;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        // The base setup for the store runs before the lookup is queued.
        super.onStoreReady(store);
        addCommand(new FindMessageCommand(values, store));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // Only the lookup's result becomes the group's result; results of the sign-in and other
        // base steps are returned but not taken as the group result here.
        if (cmd instanceof FindMessageCommand) {
            setResult(result);
        }
        return result;
    }

    private static class FindMessageCommand extends ImapCommand<ImapValues, ImapValues> {

        FindMessageCommand(ImapValues params, IMAPStore store) {
            super(params, store);
        }

        @Override
        protected ImapValues executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
            IMAPFolder folder = (IMAPFolder) store.getFolder(getParams().getFolderName());
            try {
                folder.open(Folder.READ_ONLY);
                // A missing UID becomes a MessagingException rather than a null return, so a
                // message that is gone from the server ends the command as a failure.
                if (folder.getMessageByUID(getParams().getUid()) == null) {
                    throw new MessagingException("No message with uid " + getParams().getUid());
                }
                // The params come back unchanged, because the values were only checked and never
                // rebuilt.
                return getParams();
            } finally {
                closeFolderWithoutExpunge(folder);
            }
        }
    }
}
