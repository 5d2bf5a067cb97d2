/*
 * Walks the given folder entities in order, opening each one read-only, running one server search
 * and reading the UID of every match. Each folder with matches yields one UidsBatch that ties a
 * UidsSource for the entity to its UIDs. The list keeps the order of the folders.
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
import javax.mail.search.SearchTerm;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Runs the search term in each folder and returns, per folder, the UIDs of the matching messages
 * (a list of UidsBatch, folders without a match left out).
 */
class ImapPreSearchCommand extends ImapCommand<ImapPreSearchCommand.Params, List<UidsBatch>> {

    public ImapPreSearchCommand(Params params, IMAPStore store) {
        super(params, store);
    }

    @Override
    protected List<UidsBatch> executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        List<UidsBatch> batches = new ArrayList<>();
        for (MailBoxFolder folderEntity : getParams().getFolders()) {
            // Cancellation is checked before each folder, so a search over many folders can stop
            // between them.
            throwIfCancelled();
            IMAPFolder folder = (IMAPFolder) store.getFolder(folderEntity.getFullName());
            // Folders whose type lacks HOLDS_MESSAGES cannot be opened for messages and are
            // skipped.
            if ((folder.getType() & Folder.HOLDS_MESSAGES) == 0) {
                continue;
            }
            try {
                folder.open(Folder.READ_ONLY);
                Message[] found = folder.search(getParams().getTerm());
                if (found.length > 0) {
                    // UIDs for all matches are fetched in one request, so the getUID calls below
                    // can use the fetched values rather than asking for each message.
                    fetchUids(folder, found);
                    List<Integer> uids = new ArrayList<>(found.length);
                    for (Message message : found) {
                        // The long UID is narrowed to int to fit the batch's Integer list.
                        uids.add((int) folder.getUID(message));
                    }
                    batches.add(new UidsBatch(new UidsSource(folderEntity), uids));
                }
            } finally {
                // The folder is closed without expunge on every path, including when the search
                // throws.
                closeFolderWithoutExpunge(folder);
            }
        }
        return batches;
    }

    private static void fetchUids(IMAPFolder folder, Message[] messages) throws MessagingException {
        javax.mail.FetchProfile profile = new javax.mail.FetchProfile();
        profile.add(javax.mail.UIDFolder.FetchProfileItem.UID);
        folder.fetch(messages, profile);
    }

    public static class Params {
        private final SearchTerm term;
        private final List<MailBoxFolder> folders;

        public Params(SearchTerm term, List<MailBoxFolder> folders) {
            this.term = term;
            this.folders = folders;
        }

        public SearchTerm getTerm() {
            return term;
        }

        public List<MailBoxFolder> getFolders() {
            return folders;
        }
    }
}
