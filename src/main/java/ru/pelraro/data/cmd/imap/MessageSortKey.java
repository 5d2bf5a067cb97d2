/*
 * Sort key pairing a message with its folder. Ordering uses a shared date-and-UID comparator, and
 * ties are broken by the folder's full name. Equality and hashing instead use the folder, the
 * received date and the message number, so a compareTo of zero and equals can give different
 * answers.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.NonNull;

import com.sun.mail.imap.MessageDateAndUidComparator;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailBoxFolder;

class MessageSortKey implements Comparable {

    @Override
    public int compareTo(@NonNull Object another) {
        // Casts without checking, so a non-MessageSortKey argument throws ClassCastException.
        return compareWith(((MessageSortKey) another));
    }

    /**
     * One comparator instance is shared by every key.
     */
    private static final MessageDateAndUidComparator dateUidComparator = new MessageDateAndUidComparator();
    private final MailBoxFolder folder;
    private final Message message;

    public MessageSortKey(final MailBoxFolder folder, final Message message) {
        this.folder = folder;
        this.message = message;
    }

    public int compareWith(@NonNull MessageSortKey other) {
        final int result = dateUidComparator.compare(message, other.message);
        // Example: when the comparator returns 0 for two messages in folders INBOX and Sent, INBOX
        // sorts first, because 'I' comes before 'S'.
        if (result == 0) {
            return folder.getFullName().compareTo(other.folder.getFullName());
        } else {
            return result;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MessageSortKey other = (MessageSortKey) obj;
        // The message number is compared first, being the cheapest check. The date comparison can
        // throw if the date cannot be read.
        return getMessageNumber() == other.getMessageNumber() && getFolder().equals(other.getFolder()) && getReceivedDate().equals(other.getReceivedDate());
    }

    @Override
    public int hashCode() {
        int result = getFolder().hashCode();
        result = 31 * result + getReceivedDate().hashCode();
        // The usual 31-multiplier combination of the same three fields that equals compares, so
        // equal keys hash alike.
        result = 31 * result + getMessageNumber();
        return result;
    }

    public MailBoxFolder getFolder() {
        return folder;
    }

    public Date getReceivedDate() {
        try {
            return message.getReceivedDate();
        } catch (MessagingException e) {
            // MessagingException is rethrown unchecked, so equals and hashCode can throw when the
            // date cannot be read.
            throw new RuntimeException(e);
        }
    }

    public int getMessageNumber() {
        return message.getMessageNumber();
    }
}
