/*
 * Checks whether the newest message in a named IMAP folder matches a given MIME message by subject
 * and sent date. An empty folder returns false without opening it. Otherwise the folder is opened
 * read-only, the message with the highest sequence number is compared, and the folder is always
 * closed without expunge.
 */
package ru.pelraro.data.cmd.imap;

import com.google.api.client.util.Objects;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

class ImapCheckMessageInFolder extends ImapCommand<ImapCheckMessageInFolder.CheckParams, Boolean> {

    @Override
    protected Boolean executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return checkMessageExists(store);
    }

    public ImapCheckMessageInFolder(IMAPStore store, CheckParams params) {
        super(params, store);
    }

    protected Boolean checkMessageExists(IMAPStore store) throws MessagingException, IOException {
        Folder folder = store.getFolder(getParams().folderName);
        // A count of zero or less, including the -1 JavaMail returns when the count of a closed
        // folder is unknown, gives false.
        int messagesCount = folder.getMessageCount();
        if (messagesCount > 0) {
            try {
                folder.open(Folder.READ_ONLY);
                // The count is read again after opening because it may have changed. Sequence
                // numbers start at 1, so the count is the number of the last message.
                Message msg = folder.getMessage(folder.getMessageCount());
                return matchesMessage(msg);
            } finally {
                closeFolderWithoutExpunge(folder);
            }
        }
        return false;
    }

    /**
     * Objects.equal is null-safe, so two messages that both lack a subject, or both lack a sent
     * date, still match on that field.
     */
    private boolean matchesMessage(Message message) throws MessagingException {
        return Objects.equal(getParams().message.getSubject(), message.getSubject())
                && Objects.equal(getParams().message.getSentDate(), message.getSentDate());
    }

    public static class CheckParams {
        private final MimeMessage message;
        private final String folderName;

        public CheckParams(MimeMessage message, String folderName) {
            this.message = message;
            this.folderName = folderName;
        }

        @Override
        public boolean equals(Object o) {
            // The message and the folder name must be non-null. hashCode uses the same two fields.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CheckParams that = (CheckParams) o;

            if (!message.equals(that.message)) {
                return false;
            }
            return folderName.equals(that.folderName);

        }

        @Override
        public int hashCode() {
            int result = message.hashCode();
            result = 31 * result + folderName.hashCode();
            return result;
        }
    }

}
