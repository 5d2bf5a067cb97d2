/*
 * Orders messages so that unread ones come first, then those in the given folder, then the newest
 * by date.
 */
package ru.pelraro.logic.cmd.prefetch;

import java.io.Serializable;
import java.util.Comparator;

import ru.pelraro.data.entities.MailMessage;

public class UnreadFirstMailsComparator implements Serializable, Comparator<MailMessage> {

    private final long mFolderId;

    public UnreadFirstMailsComparator(long folderId) {
        mFolderId = folderId;
    }

    @Override
    public int compare(MailMessage o1, MailMessage o2) {
        // XOR is true only when exactly one message is unread, and that one sorts first.
        if (o1.isUnread() ^ o2.isUnread()) {
            return o1.isUnread() ? -1 : 1;
        } else if ((o1.getFolderId() == mFolderId) ^ (o2.getFolderId() == mFolderId)) {
            return (o1.getFolderId() == mFolderId) ? -1 : 1;
        }
        // The arguments are reversed to give newest first. Example: a message from day 5 sorts
        // before one from day 3 when both share the same read state and folder match.
        return o2.getDate().compareTo(o1.getDate());
    }
}
