/*
 * Immutable description of a list item that screens pass to each other, as a parcel or by Java
 * serialization. Identity rests on folder, letter id, thread id and account only. Copies that
 * differ in shown fields or in the intent creator therefore still compare equal. The creator,
 * chosen by HeaderInfoFactory, decides which screen getViewActivityIntent opens. Parcel writing
 * and CREATOR must keep the same field order.
 */
package ru.pelraro.logic.header;

import ru.pelraro.data.entities.MailMessageId;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.intent.IntentCreator;

/**
 * What the reading screens need to know of one letter or thread of a list: its ids, folder,
 * account, the header fields shown before the body is loaded, and how to open it. Made by
 * HeaderInfoFactory and handed between screens in intents.
 */
public class HeaderInfo implements Parcelable, Serializable, MailMessageId {

    /**
     * Pinned so the serialized form's id does not follow changes in the class shape; saved copies
     * still read back while the fields stay compatible.
     */
    private static final long serialVersionUID = 3305513346066707373L;

    private final String mailMessageId;
    private final String threadId;
    private final long folderId;
    private final String accountName;
    private final String from;
    private final String subject;
    /**
     * Milliseconds since the epoch, as HeaderInfoFactory takes it from Date.getTime.
     */
    private final long time;
    private final boolean isNew;
    private final boolean flagged;
    private final boolean newsletter;
    /**
     * Only its greater-than-one test is exposed; copies made in HeaderInfoFactory pass 2 or 1 to
     * keep that answer, not the exact count.
     */
    private final int messagesCount;
    private final long reminderTime;
    private final MailItemTransactionCategory mailCategory;
    /**
     * Chooses the screen that opens this header, and travels with the header in both the parcel
     * and the serialized form.
     */
    private final IntentCreator intentCreator;

    public HeaderInfo(String mailMessageId, String threadId, long folderId, String accountName, String from,
                      String subject, long time, boolean isNew, boolean flagged, boolean newsletter,
                      int messagesCount, long reminderTime, MailItemTransactionCategory mailCategory,
                      IntentCreator intentCreator) {
        this.mailMessageId = mailMessageId;
        this.threadId = threadId;
        this.folderId = folderId;
        this.accountName = accountName;
        this.from = from;
        this.subject = subject;
        this.time = time;
        this.isNew = isNew;
        this.flagged = flagged;
        this.newsletter = newsletter;
        this.messagesCount = messagesCount;
        this.reminderTime = reminderTime;
        this.mailCategory = mailCategory;
        this.intentCreator = intentCreator;
    }

    /**
     * Copy of the header that opens with another intent creator.
     */
    public HeaderInfo withIntentCreator(IntentCreator creator) {
        // Every field but the creator is shared with this header; since equals ignores the
        // creator, the copy equals the original.
        return new HeaderInfo(mailMessageId, threadId, folderId, accountName, from, subject, time, isNew,
                flagged, newsletter, messagesCount, reminderTime, mailCategory, creator);
    }

    @Override
    public String getMailMessageId() {
        return mailMessageId;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getFrom() {
        return from;
    }

    public String getSubject() {
        return subject;
    }

    public long getTime() {
        return time;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public boolean hasMultipleMessages() {
        // A plain letter or a thread of one letter gives false; 2 or more gives true.
        return messagesCount > 1;
    }

    /**
     * -1 when no reminder is set for the letter.
     */
    public long getReminderTime() {
        return reminderTime;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mailCategory;
    }

    public IntentCreator getIntentCreator() {
        return intentCreator;
    }

    /**
     * A header made from a letter stands for that letter; one made from a thread does not, and
     * its letter id is the thread's last letter.
     */
    public boolean isComparableWithMailMessage() {
        // An empty thread id counts as no thread, the same as null.
        return threadId == null || threadId.isEmpty();
    }

    public Intent getViewActivityIntent(Context context) {
        return intentCreator.createIntent(context, this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HeaderInfo that = (HeaderInfo) o;
        // Only the ids, folder and account count; sender, subject, time, flags, count and creator
        // are ignored, so two headers differing only in those are equal.
        return folderId == that.folderId
                && equalsOrNull(mailMessageId, that.mailMessageId)
                && equalsOrNull(threadId, that.threadId)
                && equalsOrNull(accountName, that.accountName);
    }

    private static boolean equalsOrNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal headers always get equal hashes.
        int result = mailMessageId != null ? mailMessageId.hashCode() : 0;
        result = 31 * result + (threadId != null ? threadId.hashCode() : 0);
        // Folds the high and low 32 bits of the long together, as Long.hashCode does.
        result = 31 * result + (int) (folderId ^ (folderId >>> 32));
        result = 31 * result + (accountName != null ? accountName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HeaderInfo{mailMessageId='" + mailMessageId + "', threadId='" + threadId + "', folderId=" + folderId
                + ", accountName='" + accountName + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in CREATOR.
        out.writeString(mailMessageId);
        out.writeString(threadId);
        out.writeLong(folderId);
        out.writeString(accountName);
        out.writeString(from);
        out.writeString(subject);
        out.writeLong(time);
        // Booleans go as 1 or 0 ints and are read back as not equal to 0.
        out.writeInt(isNew ? 1 : 0);
        out.writeInt(flagged ? 1 : 0);
        out.writeInt(newsletter ? 1 : 0);
        out.writeInt(messagesCount);
        out.writeLong(reminderTime);
        // The category goes by constant name, with null staying null; on reading, valueOf throws
        // for a name that is no longer a constant.
        out.writeString(mailCategory != null ? mailCategory.name() : null);
        // writeParcelable records the class name before the content, so a null creator is allowed
        // and the concrete type comes back on reading.
        out.writeParcelable(intentCreator, flags);
    }

    public static final Creator<HeaderInfo> CREATOR = new Creator<HeaderInfo>() {

        @Override
        public HeaderInfo createFromParcel(Parcel in) {
            String mailMessageId = in.readString();
            String threadId = in.readString();
            long folderId = in.readLong();
            String accountName = in.readString();
            String from = in.readString();
            String subject = in.readString();
            long time = in.readLong();
            boolean isNew = in.readInt() != 0;
            boolean flagged = in.readInt() != 0;
            boolean newsletter = in.readInt() != 0;
            int messagesCount = in.readInt();
            long reminderTime = in.readLong();
            String category = in.readString();
            // The class loader of IntentCreator is used to find the concrete creator class named
            // in the parcel.
            IntentCreator creator = in.readParcelable(IntentCreator.class.getClassLoader());
            return new HeaderInfo(mailMessageId, threadId, folderId, accountName, from, subject, time, isNew,
                    flagged, newsletter, messagesCount, reminderTime,
                    category != null ? MailItemTransactionCategory.valueOf(category) : null, creator);
        }

        @Override
        public HeaderInfo[] newArray(int size) {
            return new HeaderInfo[size];
        }
    };
}
