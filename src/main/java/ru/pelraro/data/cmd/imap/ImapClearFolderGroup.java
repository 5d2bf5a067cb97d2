/*
 * Clears an IMAP folder identified by database id. The folder row is loaded first, ahead of the
 * login chain. Once login supplies a store, a clear command is queued for the folder's full name,
 * and its status becomes the group result. A null response, an exception or a missing row aborts
 * the group with a folder-not-exist status carrying the id.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.LoadFolderDirect;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;
import ru.pelraro.serverapi.MailCommandStatus;

class ImapClearFolderGroup extends ImapCommandGroup {
    /**
     * Set from the database load; onStoreReady reads its full name.
     */
    private MailBoxFolder folder;

    public ImapClearFolderGroup(Context context, MailboxContext mailboxContext, long folderId) {
        super(context, MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        // The database lookup key pairs the folder id with the profile login.
        TaggedValue<Long> value =
                new TaggedValue<Long>(folderId, mailboxContext.getProfile().getLogin());
        LoadFolderDirect loadFolderDirect = new LoadFolderDirect(context, value);
        addCommandAtFront(loadFolderDirect);
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, CommandContext context) throws JSONException {
        T handled = super.onExecuteCommand(cmd, context);
        if (cmd instanceof LoadFolderDirect) {
            AsyncDbHandler.CommonResponse<MailBoxFolder, ?> response =
                    (AsyncDbHandler.CommonResponse<MailBoxFolder, ?>) handled;
            // The null test on handled comes first, so a null result takes the abort branch before
            // response is used.
            if (handled != null && !response.hasException() && response.getObj() != null) {
                folder = (MailBoxFolder) response.getObj();
            } else {
                long folderId = ((LoadFolderDirect) cmd).getParams().getValue();
                abortWith(new MailCommandStatus.ERROR_FOLDER_NOT_EXIST(folderId));
            }
        } else if (cmd instanceof ImapClearFolderCommand) {
            setResult(handled);
        }
        return handled;
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        super.onStoreReady(store);
        addCommand(new ImapClearFolderCommand(folder.getFullName(), store));
    }
}
