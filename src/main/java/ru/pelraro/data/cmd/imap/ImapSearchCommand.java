/*
 * Pages across the search results of several folders. It totals all UIDs, then walks the batches
 * in order, skipping whole batches until the page start falls inside one and taking UIDs until the
 * limit is filled. Each batch slice is fetched by fetchPage with its own folder open, and the
 * inherited fetchMessages turns the found messages into MailMessage entities.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailMessage;

/**
 * Fetches one page of the searched messages. The batches' UIDs are taken newest first within each
 * folder, folder after folder; the page (offset: its number from 1, the factory's step) of limit
 * messages is taken of that order. The result holds the page and the total number of matches.
 */
class ImapSearchCommand extends BaseMessagesFetchCommand<ImapSearchCommand.Params, ImapSearchCommand.Result> {

    public ImapSearchCommand(IMAPStore store, Params params) {
        super(params, store);
    }

    @Override
    protected Result executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        List<UidsBatch> batches = getParams().getBatches();
        // The total counts every UID in every batch, whatever page is requested.
        int total = 0;
        for (UidsBatch batch : batches) {
            total += batch.getUids().size();
        }
        List<MailMessage> messages = new ArrayList<>();
        // Worked example: offset 2 and limit 10 give skip 10. With batches of 6 and 20 UIDs, the
        // first batch is skipped whole (skip becomes 4), and the 5th to 14th highest UIDs of the
        // second batch fill the page.
        int skip = (getParams().getOffset() - 1) * getParams().getLimit();
        int left = getParams().getLimit();
        for (UidsBatch batch : batches) {
            // Once the limit is filled, no further folders are opened.
            if (left <= 0) {
                break;
            }
            // A copy is sorted, so the batch's own list keeps its order.
            List<Integer> uids = new ArrayList<>(batch.getUids());
            Collections.sort(uids, Collections.<Integer>reverseOrder());
            if (skip >= uids.size()) {
                skip -= uids.size();
                continue;
            }
            List<Integer> page = uids.subList(skip, Math.min(uids.size(), skip + left));
            // The skip applies only up to the first batch that contributes; later batches are read
            // from their start.
            skip = 0;
            left -= page.size();
            throwIfCancelled();
            // The page can end up shorter than the limit, because fetchPage drops UIDs that are no
            // longer found.
            messages.addAll(fetchPage(store, batch.getSource(), page));
        }
        return new Result(total, messages);
    }

    private List<MailMessage> fetchPage(IMAPStore store, UidsSource source, List<Integer> uids) throws MessagingException {
        IMAPFolder folder = (IMAPFolder) store.getFolder(source.getFolder().getFullName());
        try {
            folder.open(Folder.READ_ONLY);
            long[] uidArray = new long[uids.size()];
            for (int i = 0; i < uidArray.length; i++) {
                // Each Integer UID is widened back to long for the lookup.
                uidArray[i] = uids.get(i);
            }
            Message[] found = ImapUtils.fetchMessagesByUid(folder, uidArray);
            List<Message> present = new ArrayList<>();
            for (Message message : found) {
                // Entries returned as null by fetchMessagesByUid are dropped, e.g. a message
                // removed since the search.
                if (message != null) {
                    present.add(message);
                }
            }
            return fetchMessages(folder, source.getFolder(), present.toArray(new Message[0]));
        } finally {
            // The folder is closed without expunge, including when the fetch throws.
            closeFolderWithoutExpunge(folder);
        }
    }

    public static class Params {
        private final int offset;
        private final int limit;
        private final List<UidsBatch> batches;

        public Params(int offset, int limit, List<UidsBatch> batches) {
            this.offset = offset;
            this.limit = limit;
            this.batches = batches;
        }

        public int getOffset() {
            return offset;
        }

        public int getLimit() {
            return limit;
        }

        public List<UidsBatch> getBatches() {
            return batches;
        }
    }

    public static class Result {
        private final int total;
        private final List<MailMessage> messages;

        public Result(int total, List<MailMessage> messages) {
            this.total = total;
            this.messages = messages;
        }

        public int getTotal() {
            return total;
        }

        public List<MailMessage> getMessages() {
            return messages;
        }
    }
}
