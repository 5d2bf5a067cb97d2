// Stand-in for com.sun.mail.imap.MessageDateAndUidComparator, an addition to JavaMail that android-mail 1.6.2 lacks:
// orders IMAP messages by received date, then by UID in their folder.
package com.sun.mail.imap;

import java.util.Comparator;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;

public class MessageDateAndUidComparator implements Comparator<Message> {

    @Override
    public int compare(Message first, Message second) {
        try {
            Date firstDate = first.getReceivedDate();
            Date secondDate = second.getReceivedDate();
            if (firstDate != null && secondDate != null) {
                int byDate = firstDate.compareTo(secondDate);
                if (byDate != 0) {
                    return byDate;
                }
            } else if (firstDate != secondDate) {
                return firstDate == null ? -1 : 1;
            }
            long firstUid = uidOf(first);
            long secondUid = uidOf(second);
            return firstUid < secondUid ? -1 : (firstUid == secondUid ? 0 : 1);
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long uidOf(Message message) throws MessagingException {
        Folder folder = message.getFolder();
        if (folder instanceof UIDFolder) {
            return ((UIDFolder) folder).getUID(message);
        }
        return message.getMessageNumber();
    }
}
