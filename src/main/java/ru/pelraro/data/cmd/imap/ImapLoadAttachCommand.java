/*
 * Downloads one attachment of an IMAP message into a local file through an AttachDownloadCommand,
 * which owns the file, the progress observers and the cancellation. If the loader already has
 * content, loadAttachment returns that file at once and reports its length as progress. Otherwise
 * it resolves the message id to a folder and UID, opens the folder read-only and fetches the
 * message. It then turns the attachment's part id into a list of body-part indexes and walks the
 * multipart tree to that part's stream, which the loader writes out. All observer methods delegate
 * to the loader.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import ru.pelraro.data.cmd.AttachCommands;
import ru.pelraro.logic.cmd.AttachDownloadCommand;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

class ImapLoadAttachCommand extends ImapCommand implements MailboxObservable {

    public static class AttachParams implements AttachCommands.AttachInfo {

        private final String from;
        private final String msgId;
        private final int attachHash;
        private final String fileName;
        private final MailAttacheEntry attach;

        public AttachParams(String from, String id, MailAttacheEntry info) {
            this.from = from;
            this.msgId = id;
            // The attach's hash is captured here, and equals compares both this stored value and
            // the live attach object.
            this.attachHash = info.hashCode();
            this.fileName = info.getFullName();
            attach = info;
        }

        @Override
        public String getFrom() {
            return from;
        }

        @Override
        public String getMsgId() {
            return msgId;
        }

        @Override
        public String getFileName() {
            return fileName;
        }

        @Override
        public AttachInformation getAttach() {
            return attach;
        }

        public String getPartId() {
            return attach.getPartId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AttachParams that = (AttachParams) o;

            if (attachHash != that.attachHash) return false;
            if (!from.equals(that.from)) return false;
            if (!msgId.equals(that.msgId)) return false;
            if (!fileName.equals(that.fileName)) return false;
            return attach.equals(that.attach);
        }

        @Override
        public int hashCode() {
            int result = from.hashCode();
            result = 31 * result + msgId.hashCode();
            result = 31 * result + attachHash;
            result = 31 * result + fileName.hashCode();
            result = 31 * result + attach.hashCode();
            return result;
        }
    }

    private final AttachDownloadCommand loader;

    public ImapLoadAttachCommand(Context context, MailboxContext mailboxContext,
                                 AttachParams params, IMAPStore aStore) {
        super(params, aStore);
        // The loader is built from the account login and these params, so downloads are scoped per
        // account and per attachment.
        loader = new AttachDownloadCommand(context, mailboxContext.getProfile().getLogin(), params);
    }

    @Override
    protected Object executeWithStore(IMAPStore store)
            throws MessagingException, IOException, CancelledException {
        return loadAttachment(store);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Cancellation is forwarded to the loader as well as to the base command.
        loader.cancel();
    }

    protected AttachCommands.SaveResult loadAttachment(IMAPStore store) throws MessagingException, IOException {
        // Cached path: a file the loader already holds is returned without contacting the server,
        // and one progress event reports its full size.
        if (loader.hasContent()) {
            File file = loader.getFile();
            loader.dispatchProgress(new AttachCommands.Size(file.length()));
            return new AttachCommands.SaveResult(file);
        }

        ImapValuesConverter converter = getValuesConverter();
        MessageLocation location = converter.findLocation(((AttachParams) getParams()).getMsgId());
        IMAPFolder folder = (IMAPFolder) store.getFolder(location.getFolderName());
        try {
            folder.open(IMAPFolder.READ_ONLY);
            IMAPMessage message = (IMAPMessage) folder.getMessageByUID(location.getUid());

            InputStream stream = getPartStream(message);
            loader.writeStream(stream);

            // Both checks must pass; a write that stopped early or produced no content becomes an
            // IOException that names the part id.
            if (loader.isComplete() && loader.hasContent()) {
                return new AttachCommands.SaveResult(loader.getFile());
            } else {
                throw new IOException("Could not receive attachment " + ((AttachParams) getParams()).getPartId());
            }
        } finally {
            // The folder was opened read-only, so it is closed without expunging.
            closeFolderWithoutExpunge(folder);
        }
    }

    private InputStream getPartStream(IMAPMessage message) throws MessagingException, IOException {
        ImapValuesConverter converter = getValuesConverter();
        MessagePartPath path = converter.findPartPath(((AttachParams) getParams()).getPartId());
        List<Integer> indexes = path.getIndexes();
        // the first index refers to the message itself
        indexes.remove(0);
        return openPartStream(message, indexes);
    }

    // Descends through the multipart tree following the given body part indexes
    private InputStream openPartStream(Part part, List<Integer> path) throws MessagingException, IOException {
        // Each step consumes the head index and recurses into that body part until the path is
        // used up.
        if (part.isMimeType("multipart/*") && path.size() > 0) {
            Multipart multipart = (Multipart) part.getContent();

            int partIndex = path.get(0);
            path.remove(0);

            Part newPart = multipart.getBodyPart(partIndex);
            return openPartStream(newPart, path);
        } else if (path.size() == 0) {
            return part.getInputStream();
        } else {
            // Indexes remain but the part is not a multipart, so the stored path does not fit this
            // message.
            throw new IOException("Bad message structure");
        }
    }

    @Override
    public void addObserver(ProgressListener aListener) {
        loader.addObserver(aListener);
    }

    @Override
    public void removeObserver(ProgressListener aListener) {
        loader.removeObserver(aListener);
    }

    @Override
    public List<ProgressListener<AttachCommands.Size>> getObservers() {
        return loader.getObservers();
    }

    @Override
    public void notifyObservers(Object param) {
        // Any argument that is not an AttachCommands.Size fails here with a ClassCastException.
        reportProgress((AttachCommands.Size) param);
    }

    public void reportProgress(AttachCommands.Size progress) {
        loader.dispatchProgress(progress);
    }
}
