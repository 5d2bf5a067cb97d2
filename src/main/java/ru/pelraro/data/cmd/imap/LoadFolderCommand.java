/*
 * Follows the pattern of the other IMAP groups here. The base group signs in, onStoreReady queues
 * an ImapLoadFoldersCommand built from the group's context, provider, login and the connected
 * store, and onExecuteCommand makes that command's result the group's result.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.Nullable;

import com.sun.mail.imap.IMAPStore;

import org.json.JSONException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Signs in to the account's IMAP server and lists its folders. The result is the folder command's
 * own: OK with the list of MailBoxFolder, or the error that stopped the group.
 */
class LoadFolderCommand extends ImapCommandGroup {

    public LoadFolderCommand(Context context, MailboxContext mailboxContext) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        addCommand(new ImapLoadFoldersCommand(getContext(), getProvider(), getLogin(), store));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(cmd, context);
        // Results of the other sub-commands are returned as they are but do not set the group
        // result.
        if (cmd instanceof ImapLoadFoldersCommand) {
            setResult(result);
        }
        return result;
    }
}
