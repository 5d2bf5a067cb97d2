/*
 * Deletes messages, given as UID strings, by queuing one delete command per folder after IMAP
 * login. The result is preset to OK, so the group reports success unless a child error aborts it.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.List;
import java.util.Map;

import ru.pelraro.logic.cmd.IdsProvider;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

class ImapDeleteMessagesGroup extends ImapFetchUidsCommand implements IdsProvider {
    public ImapDeleteMessagesGroup(Context context, MailboxContext mailboxContext, String[] uidStrings) {
        super(context, mailboxContext, uidStrings);
        setResult(new CommandStatus.OK<>());
    }

    @Override
    protected void onStoreReady(IMAPStore store) {
        // The superclass runs first; the loop then reads getUidsByFolder.
        super.onStoreReady(store);
        for (Map.Entry<String, List<Long>> entry : getUidsByFolder().entrySet()) {
            String folder = entry.getKey();
            List<Long> uids = entry.getValue();
            ImapDeleteMessagesCommand.DeleteParams params =
                    new ImapDeleteMessagesCommand.DeleteParams(folder, toPrimitiveArray(uids));
            addCommand(new ImapDeleteMessagesCommand(params, store));
        }
    }

    @Override
    public String[] getIds() {
        return getUidStrings();
    }
}
