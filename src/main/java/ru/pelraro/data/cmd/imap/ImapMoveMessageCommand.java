/*
 * Opens the source folder read-write, looks up the messages by UID, copies them with
 * copyUIDMessages, flags them DELETED and expunges on close. The AppendUID values returned by the
 * copy are paired with the requested UIDs to fill the UidRemapper that is returned.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.Arrays;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Moves messages by UID from one folder to another: copies them, then flags the originals deleted
 * and expunges. The result is a UidRemapper from the old UIDs to the new ones (empty when the
 * server does not report them).
 */
class ImapMoveMessageCommand extends ImapCommand<ImapMoveMessageCommand.Params, UidRemapper> {

    public ImapMoveMessageCommand(Params params, IMAPStore store) {
        super(params, store);
    }

    @Override
    protected UidRemapper executeWithStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        Params params = getParams();
        UidRemapper remapper = new UidRemapper();
        IMAPFolder from = (IMAPFolder) store.getFolder(params.getFromFolder());
        IMAPFolder to = (IMAPFolder) store.getFolder(params.getToFolder());
        try {
            // Read-write access is needed to set the DELETED flag and to expunge.
            from.open(Folder.READ_WRITE);
            Message[] messages = ImapUtils.fetchMessagesByUid(from, params.getUids());
            // This is the last cancellation point; once the copy starts, the move runs to its end.
            throwIfCancelled();
            // JavaMail returns null here when the server does not report the new UIDs, and single
            // entries of the array can also be null.
            AppendUID[] newUids = from.copyUIDMessages(messages, to);
            // The flags are set only after the copy has returned, so a copy that throws leaves the
            // originals unflagged.
            from.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
            // The mapping is recorded only when every message got a new UID. The requested UIDs
            // and newUids are then paired by position, e.g. old 10 and 11 with new 500 and 501.
            if (newUids != null && newUids.length == messages.length && !Arrays.asList(newUids).contains(null)) {
                remapper.addMapping(remapper.toUidsFromLongs(params.getFromFolder(), params.getUids()),
                        remapper.toUidsFromAppend(params.getToFolder(), newUids));
            }
        } finally {
            // The expunge runs in finally, so messages already flagged DELETED are removed even if
            // a later step throws.
            closeFolderAndExpunge(from);
        }
        return remapper;
    }

    public static class Params {
        private final long[] uids;
        private final String fromFolder;
        private final String toFolder;

        public Params(long[] uids, String fromFolder, String toFolder) {
            // The UID array is copied both on the way in and on the way out, so callers cannot
            // change a Params after it is built.
            this.uids = Arrays.copyOf(uids, uids.length);
            this.fromFolder = fromFolder;
            this.toFolder = toFolder;
        }

        public long[] getUids() {
            return Arrays.copyOf(uids, uids.length);
        }

        public String getFromFolder() {
            return fromFolder;
        }

        public String getToFolder() {
            return toFolder;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params that = (Params) o;
            // UID arrays are compared by content, and both folder names must be non-null.
            return Arrays.equals(uids, that.uids) && fromFolder.equals(that.fromFolder) && toFolder.equals(that.toFolder);
        }

        @Override
        public int hashCode() {
            return (Arrays.hashCode(uids) * 31 + fromFolder.hashCode()) * 31 + toFolder.hashCode();
        }
    }
}
