/*
 * Opens one folder read-only, refreshes the folder entity's total and unread counters from the
 * server, then fetches a window of messages counted back from the newest. The inherited
 * fetchMessages turns them into entities. The passed-in folder entity is updated in place and
 * returned in the Result together with the messages.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

/**
 * Fetches one page of a folder's messages, newest first: the range counts from the last message
 * of the folder. The result carries the messages and the folder with fresh counters.
 */
class ImapLoadMessagesCommand extends BaseMessagesFetchCommand<ImapLoadMessagesCommand.Params, ImapLoadMessagesCommand.Result> {

    public ImapLoadMessagesCommand(Params params, IMAPStore store) {
        super(params, store);
    }

    @Override
    protected Result executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        MailBoxFolder folderEntity = getParams().getFolder();
        IMAPFolder folder = (IMAPFolder) store.getFolder(folderEntity.getFullName());
        try {
            // Read-only access is enough for counting and fetching.
            folder.open(Folder.READ_ONLY);
            int total = folder.getMessageCount();
            // The counters are written to the caller's entity itself, even when the window turns
            // out empty.
            folderEntity.setMessagesCount(total);
            folderEntity.setUnreadMessagesCount(folder.getUnreadMessageCount());
            Range range = getParams().getRange();
            // Message numbers run from 1 (oldest) to total (newest).
            int end = total - range.getStart();
            // Worked example: total 100 with range start 0 and length 20 gives end 100 and start
            // 81, so messages 81 to 100. Range start 90 with length 20 gives end 10 and a start
            // clamped to 1, so messages 1 to 10.
            int start = Math.max(1, end - range.getLength() + 1);
            List<MailMessage> messages = new ArrayList<>();
            // A range start at or past total makes end 0 or less, so no fetch is made and the
            // result holds an empty list with the fresh counters.
            if (end >= 1) {
                // Cancellation is checked once, just before the fetch from the server.
                throwIfCancelled();
                Message[] page = folder.getMessages(start, end);
                messages = fetchMessages(folder, folderEntity, page);
            }
            return new Result(messages, folderEntity);
        } finally {
            // The folder is closed without expunge on every path, including when an exception is
            // thrown.
            closeFolderWithoutExpunge(folder);
        }
    }

    public static class Params {
        private final MailBoxFolder folder;
        private final Range range;

        public Params(MailBoxFolder folder, Range range) {
            this.folder = folder;
            this.range = range;
        }

        public MailBoxFolder getFolder() {
            return folder;
        }

        public Range getRange() {
            return range;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Params are equal by folder id and range alone, so two folder entities with the same
            // id but different other fields count as the same request. The id must be non-null.
            return folder.getId().equals(params.folder.getId()) && range.equals(params.range);
        }

        @Override
        public int hashCode() {
            return 31 * folder.getId().hashCode() + range.hashCode();
        }
    }

    public static class Result {
        private final List<MailMessage> messages;
        private final MailBoxFolder folder;

        public Result(List<MailMessage> messages, MailBoxFolder folder) {
            this.messages = messages;
            this.folder = folder;
        }

        public List<MailMessage> getMessages() {
            return messages;
        }

        public MailBoxFolder getFolder() {
            return folder;
        }
    }
}
