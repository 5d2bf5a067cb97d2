/*
 * Persists one conversation as an ORMLite row and also passes it between Android components as a
 * Parcelable. Per-folder data lives in MailThreadRepresentation children that ORMLite loads
 * eagerly, and the count and last-message lookups walk that collection, falling back to the
 * thread's own count. Parcelling carries only the scalar fields, and mapFrom copies the same set,
 * so both the copy constructor and an unparcelled object start with an empty representation list.
 * Equality and hashing use the server id and the account, mirroring the table's unique pair, while
 * sorting uses the id alone.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.logic.content.EntityVisitor;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.logic.content.Mapper;
import ru.pelraro.logic.content.VisitableEntity;

/**
 * A conversation of one account, row of mail_thread; (account, _id) is unique. Each folder that
 * holds messages of the thread has one MailThreadRepresentation pointing at it.
 */
@DatabaseTable(tableName = MailThread.TABLE_NAME)
public class MailThread implements Parcelable, Serializable, VisitableEntity<String>, Mapper<MailThread>, Comparable<MailThread> {

    /**
     * Kept fixed so previously serialized threads can still be read back.
     */
    private static final long serialVersionUID = 5520417381263417215L;

    public static final String TABLE_NAME = "mail_thread";
    static final String CONTENT_URI_PATH = "mail_thread";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mGeneratedId;
    @DatabaseField(columnName = "_id", uniqueCombo = true)
    private String mId;
    /**
     * index = true gives the account column its own index besides the uniqueCombo with _id.
     */
    @DatabaseField(columnName = "account", uniqueCombo = true, index = true)
    private String mAccountName;
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    @DatabaseField(columnName = "last_modified")
    private long mLastModified;
    @DatabaseField(columnName = "snooze_date")
    private long mSnoozeDate;
    @DatabaseField(columnName = "is_flagged")
    private boolean mFlagged;
    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_STRING)
    private MailPriority mPriority;
    /**
     * Eager, so loading a thread also loads the representation of every folder; each child points
     * back through its mMailThread field.
     */
    @ForeignCollectionField(eager = true, columnName = "representations", foreignFieldName = "mMailThread")
    private Collection<MailThreadRepresentation> mMailThreadRepresentations = new ArrayList<>();

    /**
     * Transient and not a database field, so it lives only in memory; writeToParcel always clears
     * it.
     */
    private transient MailThreadRepresentation mSkipIndexParcel;

    public MailThread() {
    }

    /**
     * A copy with the same values; the representations are not taken over.
     */
    public MailThread(MailThread other) {
        // mapFrom copies the scalar fields, generated row id included, so the copy maps to the
        // same row; the representations stay the new object's empty list.
        mapFrom(other, this);
    }

    MailThread(Parcel parcel) {
        // The read order must match writeToParcel field for field; readValue restores a null
        // generated id as null.
        mGeneratedId = (Integer) parcel.readValue(Integer.class.getClassLoader());
        mId = parcel.readString();
        mAccountName = parcel.readString();
        mMessagesCount = parcel.readInt();
        mLastModified = parcel.readLong();
        mSnoozeDate = parcel.readLong();
        mFlagged = parcel.readByte() == 1;
        int priority = parcel.readInt();
        // -1 marks a null priority; any other number is taken as an ordinal, so MailPriority must
        // list its constants in the same order on both ends.
        mPriority = priority == -1 ? null : MailPriority.values()[priority];
        // Representations never travel in the parcel, so the list starts empty.
        mMailThreadRepresentations = new ArrayList<>();
    }

    public static Uri getContentUri(String accountName) {
        // The account name is appended as it stands, not escaped, between the base URI and the
        // thread path; for an account x the result ends in /account/x/mail_thread.
        return Uri.withAppendedPath(CONTENT_URI, accountName + '/' + CONTENT_URI_PATH);
    }

    @Override
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(@NonNull Integer id) {
        mGeneratedId = id;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    /**
     * Messages of the thread over all its folders, as the representations count them.
     */
    public int getActualMessagesCount() {
        int count = 0;
        for (MailThreadRepresentation representation : getMailThreadRepresentations()) {
            count += representation.getMessagesCount();
        }
        // A zero sum, whether no representations are loaded or all report zero, falls back to the
        // stored count. Example: representations of 2 and 3 give 5; an empty collection with
        // mMessagesCount 4 gives 4.
        return count == 0 ? mMessagesCount : count;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    public void resetLastModified() {
        mLastModified = 0;
    }

    public long getSnoozeDate() {
        return mSnoozeDate;
    }

    public void setSnoozeDate(long snoozeDate) {
        mSnoozeDate = snoozeDate;
    }

    public MailItem.RemindState hasReminder() {
        return MailItem.RemindState.fromCurTime(mSnoozeDate);
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    public MailPriority getPriority() {
        return mPriority;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    public Collection<MailThreadRepresentation> getMailThreadRepresentations() {
        // Never returns null: a null collection, for example one passed to the setter, is replaced
        // by an empty list that is then kept.
        if (mMailThreadRepresentations == null) {
            mMailThreadRepresentations = new ArrayList<>();
        }
        return mMailThreadRepresentations;
    }

    public void setMailThreadRepresentations(Collection<MailThreadRepresentation> representations) {
        mMailThreadRepresentations = representations;
    }

    /**
     * The representation of this thread in the given folder, or null when it has none there.
     */
    public MailThreadRepresentation getRepresentationByFolder(long folderId) {
        for (MailThreadRepresentation representation : getMailThreadRepresentations()) {
            // Returns the first match in collection order; folder ids are compared as longs.
            if (representation.getFolderId() == folderId) {
                return representation;
            }
        }
        return null;
    }

    public MailThreadRepresentation getRepresentationByFolder(MailBoxFolder folder) {
        // The folder must be non-null; only its id is used.
        return getRepresentationByFolder(folder.getId());
    }

    /**
     * Id of the newest message of the thread in the given folder, or null when it has none there.
     */
    public String getLastMessageId(long folderId) {
        MailThreadRepresentation representation = getRepresentationByFolder(folderId);
        return representation == null ? null : representation.getLastMessageId();
    }

    /**
     * The representation that is being parcelled and carries this thread with it.
     */
    public void setSkipIndexParcel(MailThreadRepresentation representation) {
        mSkipIndexParcel = representation;
    }

    @Override
    public void mapFrom(MailThread from, MailThread to) {
        // Copies every persisted scalar, the generated id included, but neither the
        // representations nor mSkipIndexParcel; the target keeps its own values for those.
        to.mGeneratedId = from.mGeneratedId;
        to.mId = from.mId;
        to.mAccountName = from.mAccountName;
        to.mMessagesCount = from.mMessagesCount;
        to.mLastModified = from.mLastModified;
        to.mSnoozeDate = from.mSnoozeDate;
        to.mFlagged = from.mFlagged;
        to.mPriority = from.mPriority;
    }

    @Override
    public <T> T acceptVisitor(EntityVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public int describeContents() {
        // Nothing with file descriptors is written, hence 0.
        return 0;
    }

    /**
     * The representations do not travel: the one being parcelled adds itself back on reading.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order the parcel constructor reads; writeValue lets the generated id be
        // null.
        parcel.writeValue(mGeneratedId);
        parcel.writeString(mId);
        parcel.writeString(mAccountName);
        parcel.writeInt(mMessagesCount);
        parcel.writeLong(mLastModified);
        parcel.writeLong(mSnoozeDate);
        parcel.writeByte((byte) (mFlagged ? 1 : 0));
        // -1 stands for a null priority, otherwise the constant's ordinal.
        parcel.writeInt(mPriority == null ? -1 : mPriority.ordinal());
        // Cleared after every write, so a mark set before it covers one write only.
        mSkipIndexParcel = null;
    }

    public static final Creator<MailThread> CREATOR = new Creator<MailThread>() {
        @Override
        public MailThread createFromParcel(Parcel parcel) {
            return new MailThread(parcel);
        }

        @Override
        public MailThread[] newArray(int size) {
            return new MailThread[size];
        }
    };

    @Override
    public int compareTo(@NonNull MailThread another) {
        // Compares ids only, as text, with a null id compared as the string null; two threads of
        // different accounts with the same id compare as 0 although equals tells them apart.
        return String.valueOf(mId).compareTo(String.valueOf(another.mId));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailThread)) {
            return false;
        }
        MailThread that = (MailThread) o;
        // Nulls equal only nulls; the generated row id, counts, dates and flags are ignored.
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mAccountName != null ? mAccountName.equals(that.mAccountName) : that.mAccountName == null);
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        // Same fields as equals; with both null the hash is 0.
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MailThread{_id=" + mGeneratedId + ", id='" + mId + "', account='" + mAccountName
                + "', messages=" + mMessagesCount + '}';
    }
}
