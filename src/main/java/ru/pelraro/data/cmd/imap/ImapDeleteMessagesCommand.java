/*
 * Marks a set of IMAP messages, given by folder name and UIDs, as deleted and then expunges them.
 * The parameters hold the folder name and a private copy of the UID array. executeWithStore hands
 * off to deleteMessages, which opens the folder read-write, resolves the UIDs to messages through
 * ImapUtils and sets the DELETED flag on all of them. A finally block passes the folder to
 * closeFolderAndExpunge even when flagging fails.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.Arrays;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.mailbox.cmd.MailCommandResult;

class ImapDeleteMessagesCommand extends ImapCommand {

    public static class DeleteParams {
        private final String folderName;
        private final long[] uids;

        public DeleteParams(String name, long[] uids) {
            this.folderName = name;
            // The UIDs are copied so that later changes to the caller's array cannot alter these
            // params or their hash code.
            this.uids = Arrays.copyOf(uids, uids.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DeleteParams that = (DeleteParams) o;

            if (!folderName.equals(that.folderName)) return false;
            // UID order counts: {1, 2} and {2, 1} for the same folder are not equal.
            return Arrays.equals(uids, that.uids);
        }

        @Override
        public int hashCode() {
            return folderName.hashCode() * 31 + Arrays.hashCode(uids);
        }
    }


    public ImapDeleteMessagesCommand(DeleteParams params, IMAPStore aStore) {
        super(params, aStore);
    }

    @Override
    protected Object executeWithStore(IMAPStore store)
            throws MessagingException, IOException, CancelledException {
        return deleteMessages(store);
    }

    protected MailCommandResult deleteMessages(IMAPStore store)
            throws MessagingException, IOException {
        IMAPFolder folder = (IMAPFolder) store.getFolder(((DeleteParams) getParams()).folderName);
        try {
            folder.open(IMAPFolder.READ_WRITE);
            Message[] messages = ImapUtils.fetchMessagesByUid(folder, ((DeleteParams) getParams()).uids);
            folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        } finally {
            // This runs on success and on failure, so the folder opened above is always handed
            // back for closing.
            closeFolderAndExpunge(folder);
        }
        return new MailCommandResult();
    }
}
