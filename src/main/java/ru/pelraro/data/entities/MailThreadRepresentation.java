/*
 * A persistent, parcelable summary of one mail thread as it appears in one folder. It is built
 * from a list of messages, using the message chosen by Collections.min for subject, snippet, date
 * and addresses, and counting unread, flagged and attachment flags across all of them. ORMLite
 * stores it with the parent MailThread as a foreign field, and Parcel transfer can embed that
 * parent thread. The raw address strings and their ParsedAddress forms are kept in step by setTo
 * and setFrom. mapFrom copies state between instances and pushes it to sibling representations
 * that share the same thread and id.
 */
package ru.pelraro.data.entities;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.logic.cmd.MailEntityIdProvider;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.EntityVisitor;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.logic.content.MailThreadItem;
import ru.pelraro.logic.content.Mappable;
import ru.pelraro.logic.content.ParsedAddress;

/**
 * The uniqueCombo flags on folder_id and mail_thread make ORMLite enforce at most one row per
 * folder and thread pair.
 */
@DatabaseTable(tableName = MailThreadRepresentation.TABLE_NAME)
public class MailThreadRepresentation implements Parcelable, Serializable, Comparable<MailThreadRepresentation>, MailEntityIdProvider, MailThreadItem<Integer>, Mappable<MailThreadRepresentation> {

    /**
     * Appended after the account name by getContentUri(String); for account "a" the result is
     * CONTENT_URI followed by "/a/thread_representation".
     */
    static final String CONTENT_URI_PATH = "thread_representation";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation";

    private static final long serialVersionUID = -4260979106068966434L;
    public static final String MAIL_THREAD_INDEX = "mail_thread_representation_thread_index";
    /**
     * Separates folder ids in mLocalChangesPayload; setPayloadAsFolderList writes it after every
     * id, including the last.
     */
    public static final String PAYLOAD_DELIM_CHAR = ";";
    public static final String TABLE_NAME = "mail_thread_representation";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_FROM = "from";
    public static final String COL_NAME_LAST = "last";
    public static final String COL_NAME_COPY = "copy";
    public static final String COL_NAME_TO = "to";
    public static final String COL_NAME_SUBJECT = "subject";
    public static final String COL_NAME_SNIPPET = "snippet";
    public static final String COL_NAME_HAS_ATTACH = "has_attach";
    public static final String COL_NAME_LENGTH_UNREAD = "length_unread";
    public static final String COL_NAME_LENGTH_FLAGGED = "length_flagged";
    public static final String COL_NAME_IS_REPLY = "is_reply";
    public static final String COL_NAME_IS_FORWARD = "is_forward";
    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";
    public static final String COL_NAME_LOCAL_CHANGES_BITMASK = "changes";
    public static final String COL_NAME_LOCAL_CHANGES_PAYLOAD = "changes_payload";
    public static final String COL_NAME_IS_NEWSLETTER = "is_newsletter";
    public static final String COL_NAME_SNOOZE_DATE = "snooze_date";
    public static final String COL_NAME_MESSAGES_COUNT = "messages_count";
    public static final String COL_NAME_BLIND_COPY = "blind_copy";
    public static final String COL_NAME_MAIL_THREAD = "mail_thread";
    /**
     * Package-private so the copy constructor and mapFrom can read it directly; it stays null in a
     * fresh instance until setGeneratedId runs or the row is inserted.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    Integer _id;
    @DatabaseField(columnName = "last")
    private String mLastMessageId = "";
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    @DatabaseField(columnName = "subject")
    private String mSubject = "";
    @DatabaseField(columnName = "snippet")
    private String mSnippet = "";
    @DatabaseField(columnName = "folder_id", uniqueCombo = true)
    private long mFolderId;
    @DatabaseField(columnName = "date", dataType = DataType.DATE)
    private Date mDate;
    @DatabaseField(columnName = "length_unread")
    private int mUnreadCount;
    /**
     * useGetSet makes ORMLite go through getTo/setTo, so a row loaded from the database also
     * rebuilds mParsedTo.
     */
    @DatabaseField(columnName = "to", useGetSet = true)
    private String to = "";
    /**
     * Not a database column; it is derived from the raw address each time setTo runs.
     */
    private ParsedAddress mParsedTo;
    @DatabaseField(columnName = "from", useGetSet = true)
    private String from = "";
    private ParsedAddress mParsedFrom;
    @DatabaseField(columnName = "copy")
    private String mCC = "";
    @DatabaseField(columnName = "blind_copy")
    private String mBCC = "";
    /**
     * Loading a row also loads its MailThread, but maxForeignAutoRefreshLevel 1 stops the refresh
     * from going deeper than that thread.
     */
    @DatabaseField(columnName = "mail_thread", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, indexName = MAIL_THREAD_INDEX, uniqueCombo = true)
    private MailThread mMailThread;
    @DatabaseField(columnName = "has_attach")
    private boolean mHasAttach;
    @DatabaseField(columnName = "changes")
    private int mLocalChangesBitmask = 0;
    @DatabaseField(columnName = "changes_payload")
    private String mLocalChangesPayload = "";
    @DatabaseField(columnName = "length_flagged")
    private int mFlaggedCount;
    @DatabaseField(columnName = "transaction_category", dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;
    @DatabaseField(columnName = "is_forward")
    private boolean mIsFwd;
    @DatabaseField(columnName = "is_reply")
    private boolean mIsReply;
    @DatabaseField(columnName = "is_newsletter")
    private boolean mIsNewsletter;
    /**
     * Not persisted; it decides whether writeToParcel embeds the parent MailThread, and
     * writeToParcel can switch it to false.
     */
    private boolean mParcelParent = true;

    /**
     * The no-argument constructor ORMLite needs; the parsed addresses are built from null so that
     * getParsedFrom and getParsedTo do not return null before any setter runs.
     */
    public MailThreadRepresentation() {
        mParsedFrom = new ParsedAddress(null);
        mParsedTo = new ParsedAddress(null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both methods must change
     * together. A date written as 0 comes back as Date(0), not null.
     */
    MailThreadRepresentation(Parcel parcel) {
        _id = (Integer) parcel.readValue(Integer.class.getClassLoader());
        mLastMessageId = parcel.readString();
        mMessagesCount = parcel.readInt();
        mSubject = parcel.readString();
        mSnippet = parcel.readString();
        mFolderId = parcel.readLong();
        mDate = new Date(parcel.readLong());
        mUnreadCount = parcel.readInt();
        setTo(parcel.readString());
        setFrom(parcel.readString());
        mCC = parcel.readString();
        mBCC = parcel.readString();
        mHasAttach = parcel.readByte() == 1;
        mLocalChangesBitmask = parcel.readInt();
        mFlaggedCount = parcel.readInt();
        mIsFwd = parcel.readByte() == 1;
        mIsReply = parcel.readByte() == 1;
        mLocalChangesPayload = parcel.readString();
        mParcelParent = parcel.readByte() == 1;
        // When the parent was embedded, the rebuilt thread gets this instance added to its
        // representation list, so the thread and this object link to each other again.
        if (mParcelParent) {
            mMailThread = parcel.readParcelable(MailThread.class.getClassLoader());
            mMailThread.getMailThreadRepresentations().add(this);
        }
        int value = parcel.readInt();
        // -1 stands for a null category; any other value is an ordinal, so the enum's order must
        // match between the writing and the reading side.
        mTransactionCategory = value == -1 ? null : MailItemTransactionCategory.values()[value];
        mIsNewsletter = parcel.readByte() == 1;
    }

    /**
     * Collections.min throws NoSuchElementException on an empty list, so messages must not be
     * empty. The message it returns is decided by MailMessage's own ordering. CC and BCC are not
     * set here and stay empty.
     */
    public MailThreadRepresentation(MailThread mailThread, List<MailMessage> messages) {
        MailMessage min = Collections.min(messages);
        mLastMessageId = min.getId();
        mMessagesCount = messages.size();
        mSubject = min.getSubject();
        mSnippet = min.getSnippet();
        mFolderId = min.getFolderId();
        mDate = min.getDate();
        mUnreadCount = countUnread(messages);
        mFlaggedCount = countFlagged(messages);
        setTo(min.getTo());
        setFrom(min.getFrom());
        mMailThread = mailThread;
        mHasAttach = isAnyHasAttaches(messages);
        mIsNewsletter = min.isNewsletter();
    }

    /**
     * Field-by-field copy. The Date and MailThread references are shared rather than cloned, the
     * addresses are re-parsed through the setters, and mParcelParent keeps its default of true.
     */
    public MailThreadRepresentation(MailThreadRepresentation item) {
        _id = item._id;
        mLastMessageId = item.mLastMessageId;
        mMessagesCount = item.mMessagesCount;
        mSubject = item.mSubject;
        mSnippet = item.mSnippet;
        mFolderId = item.mFolderId;
        mDate = item.mDate;
        mUnreadCount = item.mUnreadCount;
        setTo(item.to);
        setFrom(item.from);
        mCC = item.mCC;
        mBCC = item.mBCC;
        mMailThread = item.mMailThread;
        mHasAttach = item.mHasAttach;
        mLocalChangesBitmask = item.mLocalChangesBitmask;
        mLocalChangesPayload = item.mLocalChangesPayload;
        mFlaggedCount = item.mFlaggedCount;
        mTransactionCategory = item.mTransactionCategory;
        mIsFwd = item.mIsFwd;
        mIsReply = item.mIsReply;
        mIsNewsletter = item.mIsNewsletter;
    }

    /**
     * Replaces only what is shown for the newest message. The message, unread and flagged counts
     * stay as they are, and mHasAttach reflects this one message rather than the whole thread.
     */
    public void setLastMessage(MailMessage mailMessage) {
        mLastMessageId = mailMessage.getId();
        mSubject = mailMessage.getSubject();
        mSnippet = mailMessage.getSnippet();
        mDate = mailMessage.getDate();
        setTo(mailMessage.getTo());
        setFrom(mailMessage.getFrom());
        mHasAttach = mailMessage.hasAttach();
    }

    /**
     * A folder where threading is disabled according to MailBoxFolder.isThreadEnabled; isFlagged
     * falls back to this object's own count there.
     */
    public static boolean isOutlawFolder(long folderId) {
        return !MailBoxFolder.isThreadEnabled(folderId);
    }

    public boolean isOutlawFolder() {
        return isOutlawFolder(getFolderId());
    }

    private boolean isAnyHasAttaches(List<MailMessage> messages) {
        for (MailMessage message : messages) {
            if (message.hasAttach()) {
                return true;
            }
        }
        return false;
    }

    private int countFlagged(List<MailMessage> messages) {
        int count = 0;
        for (MailMessage message : messages) {
            if (message.isFlagged()) {
                count++;
            }
        }
        return count;
    }

    private int countUnread(List<MailMessage> messages) {
        int count = 0;
        for (MailMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public void setLastMessageId(String lastMessage) {
        mLastMessageId = lastMessage;
    }

    public String getLastMessageId() {
        return mLastMessageId;
    }

    @Override
    public Integer getId() {
        return getGeneratedId();
    }

    @Override
    public void setId(Integer id) {
        setGeneratedId(id);
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public boolean isUnread() {
        return mUnreadCount > 0;
    }

    /**
     * Clearing sets the count to 0. Setting keeps an existing positive count, so 3 stays 3, and
     * raises 0 to 1 so that isUnread becomes true.
     */
    @Override
    public void setUnread(boolean unread) {
        if (!unread) {
            mUnreadCount = 0;
        } else if (unread && mUnreadCount == 0) {
            mUnreadCount = 1;
        }
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    @Override
    public Date getDate() {
        // Returns a copy so callers cannot change the stored date; when no date is set the result
        // is the epoch, Date(0), not null.
        return new Date(mDate != null ? mDate.getTime() : 0);
    }

    public void setDate(Date date) {
        // A null argument is ignored, so once a date is set it cannot be cleared through this
        // setter.
        if (date != null) {
            mDate = new Date(date.getTime());
        }
    }

    @Override
    public long getSendDate() {
        return 0;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int count) {
        mUnreadCount = count;
    }

    @Override
    public String getTo() {
        return to;
    }

    /**
     * Called both by code and by ORMLite on load; each call re-parses the string, so mParsedTo
     * always matches to.
     */
    public void setTo(String to) {
        this.to = to;
        mParsedTo = new ParsedAddress(to);
    }

    @Override
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
        mParsedFrom = new ParsedAddress(from);
    }

    @Override
    public ParsedAddress getParsedFrom() {
        return mParsedFrom;
    }

    @Override
    public ParsedAddress getParsedTo() {
        return mParsedTo;
    }

    public String getCC() {
        return mCC;
    }

    public void setCC(String cc) {
        this.mCC = cc;
    }

    public String getBCC() {
        return mBCC;
    }

    public void setBCC(String mBCC) {
        this.mBCC = mBCC;
    }

    public void setMailThread(MailThread mailThread) {
        mMailThread = mailThread;
    }

    public MailThread getMailThread() {
        return mMailThread;
    }

    @Override
    public boolean hasAttach() {
        return mHasAttach;
    }

    public void setHasAttach(boolean value) {
        mHasAttach = value;
    }

    public int getLocalChangesBitmask() {
        return mLocalChangesBitmask;
    }

    public void setLocalChangesBitmask(int localChangesBitmask) {
        mLocalChangesBitmask = localChangesBitmask;
    }

    @Override
    public boolean isForwarded() {
        return mIsFwd;
    }

    @Override
    public boolean isReplied() {
        return mIsReply;
    }

    public void setReplied(boolean isReplied) {
        mIsReply = isReplied;
    }

    public void setForwarded(boolean forwarded) {
        mIsFwd = forwarded;
    }

    /**
     * Delegates to the thread, so mMailThread must be set before this is called.
     */
    @Override
    public MailPriority getPriority() {
        return mMailThread.getPriority();
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory category) {
        mTransactionCategory = category;
    }

    @Override
    public String toString() {
        return "MailThreadRepresentation{" +
                "_id=" + _id +
                ", mLMId='" + mLastMessageId + '\'' +
                ", mMsgCnt=" + mMessagesCount +
                ", mSubj='" + mSubject + '\'' +
                ", mSnipp='" + mSnippet + '\'' +
                ", mFolderId=" + mFolderId +
                ", mDate=" + mDate +
                ", mUnread=" + mUnreadCount +
                ", to='" + to + '\'' +
                ", mParsedTo=" + mParsedTo +
                ", from='" + from + '\'' +
                ", mFrom=" + mParsedFrom +
                ", mCC='" + mCC + '\'' +
                ", mBCC='" + mBCC + '\'' +
                ", mMailThread=" + mMailThread +
                ", mHasAttach=" + mHasAttach +
                ", mBitmask=" + mLocalChangesBitmask +
                ", mPayload='" + mLocalChangesPayload + '\'' +
                ", mFwd=" + mIsFwd +
                ", mReply=" + mIsReply +
                ", mFlagged=" + mFlaggedCount +
                ", mParcel=" + mParcelParent +
                '}';
    }

    /**
     * For [3, 7] the payload becomes "3;7;"; an empty list gives an empty string.
     */
    public void setPayloadAsFolderList(List<Long> folderIds) {
        StringBuilder idsString = new StringBuilder();
        for (int i = 0; i < folderIds.size(); i++) {
            idsString.append(String.valueOf(folderIds.get(i))).append(PAYLOAD_DELIM_CHAR);
        }
        mLocalChangesPayload = idsString.toString();
    }

    /**
     * StringTokenizer skips empty tokens, so the trailing delimiter does no harm and "3;7;" yields
     * [3, 7]. A token that is not a number throws NumberFormatException, and an empty or null
     * payload returns an immutable empty list.
     */
    public List<Long> getPayloadAsFoldersList() {
        if (!TextUtils.isEmpty(mLocalChangesPayload)) {
            List<Long> result = new ArrayList<>();
            StringTokenizer tokens = new StringTokenizer(mLocalChangesPayload, PAYLOAD_DELIM_CHAR);
            while (tokens.hasMoreTokens()) {
                long next = Long.parseLong(tokens.nextToken());
                result.add(next);
            }
            return result;
        }
        return Collections.emptyList();
    }

    public void setLocalChangesPayload(String localChangesPayload) {
        mLocalChangesPayload = localChangesPayload;
    }

    public String getLocalChangesPayload() {
        return mLocalChangesPayload;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    /**
     * Orders by last-message id in descending string order, comparing another's id against this
     * one. For "b" against "a" the result is positive, so "a" sorts after "b". When the ids are
     * equal, the higher generated id comes first, so both generated ids must be non-null in that
     * case.
     */
    @Override
    public int compareTo(@NonNull MailThreadRepresentation another) {
        int result = another.getLastMessageId().compareTo(getLastMessageId());
        if (result == 0) {
            result += another.getId() - getId();
        }
        return result;
    }

    public int getFlaggedCount() {
        return mFlaggedCount;
    }

    public void setFlaggedCount(int flaggedCount) {
        mFlaggedCount = flaggedCount;
    }

    /**
     * In folders without threading, the representation's own flagged count decides the result;
     * otherwise the parent thread's flag does, so mMailThread must be set there.
     */
    @Override
    public boolean isFlagged() {
        if (isOutlawFolder()) {
            return mFlaggedCount > 0;
        } else {
            return mMailThread.isFlagged();
        }
    }

    @Override
    public void setFlagged(boolean flagged) {
        // Same pattern as setUnread: false sets the count to 0, and true only raises 0 to 1,
        // keeping any larger count.
        if (!flagged) {
            mFlaggedCount = 0;
        } else if (flagged && mFlaggedCount == 0) {
            mFlaggedCount = 1;
        }
    }

    @Override
    public String getFlagMarkableFieldName() {
        return COL_NAME_LENGTH_FLAGGED;
    }

    @Override
    public String getReadMarkableFieldName() {
        return COL_NAME_LENGTH_UNREAD;
    }

    @Override
    public boolean isNewsletter() {
        return mIsNewsletter;
    }

    /**
     * Derived from the parent thread's snooze date, so a thread must be attached.
     */
    @Override
    public MailItem.RemindState hasReminder() {
        return MailItem.RemindState.fromCurTime(getMailThread().getSnoozeDate());
    }

    public void setNewsletter(boolean isNewsletter) {
        mIsNewsletter = isNewsletter;
    }

    public long getSnoozeDate() {
        return getMailThread().getSnoozeDate();
    }

    /**
     * An empty instance made through the default constructor, with no id, thread or date.
     */
    public static MailThreadRepresentation stub() {
        return new MailThreadRepresentation();
    }

    /**
     * Uses the account segment "any" when no account is given.
     */
    public static Uri getContentUri() {
        return getContentUri("any");
    }

    public static Uri getContentUri(String accountName) {
        return Uri.withAppendedPath(CONTENT_URI, accountName + '/' + CONTENT_URI_PATH);
    }

    /**
     * Not under this table's path: it appends "/folderId" to the folder URI that UriMapper returns
     * for the account.
     */
    public static Uri getContentUri(String accountName, long folderId) {
        return ContentUris.withAppendedId(UriMapper.getFolderContentUri(accountName), folderId);
    }

    /**
     * Adds the id as one more path segment after the account's thread_representation URI.
     */
    public static Uri getContentUri(String accountName, String id) {
        return Uri.withAppendedPath(getContentUri(accountName), id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MailThreadRepresentation)) return false;

        MailThreadRepresentation that = (MailThreadRepresentation) o;

        if (mMessagesCount != that.mMessagesCount) return false;
        if (mFolderId != that.mFolderId) return false;
        if (mUnreadCount != that.mUnreadCount) return false;
        if (mIsReply != that.mIsReply) return false;
        if (mIsFwd != that.mIsFwd) return false;
        if (mFlaggedCount != that.mFlaggedCount) return false;
        if (mHasAttach != that.mHasAttach) return false;
        if (mLocalChangesBitmask != that.mLocalChangesBitmask) return false;
        if (mLastMessageId != null ? !mLastMessageId.equals(that.mLastMessageId) : that.mLastMessageId != null)
            return false;
        if (mDate != null ? !mDate.equals(that.mDate) : that.mDate != null) return false;
        if (mTransactionCategory != that.mTransactionCategory) return false;
        if (mIsNewsletter != that.mIsNewsletter) return false;
        if (mMailThread != null && that.getMailThread() != null) {
            if (mMailThread.getId() != null ? !mMailThread.getId().equals(that.getMailThread().getId()) : that.getMailThread().getId() != null)
                return false;
            if (mMailThread.getAccountName() != null ? !mMailThread.getAccountName().equals(that.getMailThread().getAccountName()) : that.getMailThread().getAccountName() != null)
                return false;
        } else if ((mMailThread == null) != (that.getMailThread() == null))
            return false;
        return !(mLocalChangesPayload != null ? !mLocalChangesPayload.equals(that.mLocalChangesPayload) : that.mLocalChangesPayload != null);

    }

    @Override
    public int hashCode() {
        int result = mLastMessageId != null ? mLastMessageId.hashCode() : 0;
        result = 31 * result + mMessagesCount;
        result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
        result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
        result = 31 * result + mUnreadCount;
        result = 31 * result + (mHasAttach ? 1 : 0);
        result = 31 * result + mLocalChangesBitmask;
        result = 31 * result + (mIsReply ? 1 : 0);
        result = 31 * result + (mIsFwd ? 1 : 0);
        result = 31 * result + mFlaggedCount;
        result = 31 * result + (mLocalChangesPayload != null ? mLocalChangesPayload.hashCode() : 0);
        result = 31 * result + (mTransactionCategory != null ? mTransactionCategory.hashCode() : 0);
        if (mMailThread != null) {
            result = 31 * result + (mMailThread.getId() != null ? mMailThread.getId().hashCode() : 0);
            result = 31 * result + (mMailThread.getAccountName() != null ? mMailThread.getAccountName().hashCode() : 0);
        }
        result = 31 * result + (mIsNewsletter ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(_id);
        parcel.writeString(mLastMessageId);
        parcel.writeInt(mMessagesCount);
        parcel.writeString(mSubject);
        parcel.writeString(mSnippet);
        parcel.writeLong(mFolderId);
        parcel.writeLong(mDate != null ? mDate.getTime() : 0);
        parcel.writeInt(mUnreadCount);
        parcel.writeString(to);
        parcel.writeString(from);
        parcel.writeString(mCC);
        parcel.writeString(mBCC);
        parcel.writeByte((byte) (mHasAttach ? 1 : 0));
        parcel.writeInt(mLocalChangesBitmask);
        parcel.writeInt(mFlaggedCount);
        parcel.writeByte((byte) (mIsFwd ? 1 : 0));
        parcel.writeByte((byte) (mIsReply ? 1 : 0));
        parcel.writeString(mLocalChangesPayload);
        // Turns the flag off for good when there is no thread, so later writes also skip the
        // parent until setParcelParent(true) is called.
        mParcelParent = mParcelParent && mMailThread != null;
        parcel.writeByte((byte) (mParcelParent ? 1 : 0));
        if (mParcelParent) {
            // The thread is handed this instance before it is written, and the flags argument is
            // passed through to it.
            mMailThread.setSkipIndexParcel(this);
            parcel.writeParcelable(mMailThread, i);
        }
        parcel.writeInt(mTransactionCategory == null ? -1 : mTransactionCategory.ordinal());
        parcel.writeByte((byte) (mIsNewsletter ? 1 : 0));
    }

    /**
     * Returns the previous value so that a caller can switch embedding off for one write and then
     * restore it.
     */
    public boolean setParcelParent(boolean parcelParent) {
        boolean result = mParcelParent;
        mParcelParent = parcelParent;
        return result;
    }

    public static final Parcelable.Creator<MailThreadRepresentation> CREATOR = new Parcelable.Creator<MailThreadRepresentation>() {
        @Override
        public MailThreadRepresentation createFromParcel(Parcel parcel) {
            return new MailThreadRepresentation(parcel);
        }

        @Override
        public MailThreadRepresentation[] newArray(int size) {
            return new MailThreadRepresentation[size];
        }
    };

    @Override
    public String getMailMessageId() {
        return getLastMessageId();
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer id) {
        _id = id;
    }

    @Override
    public void mapFrom(MailThreadRepresentation source, MailThreadRepresentation target) {
        mapFrom(source, target, false);
    }

    /**
     * Copies every field into target. The date becomes a new Date or stays null, while the parsed
     * addresses are shared by reference. At the top level, a source without a thread ends the
     * method here. A target without a thread adopts the source's thread. A target whose thread has
     * the same id but is a different object has that thread updated from the source's thread. Both
     * thread ids must then be non-null.
     */
    private void mapFrom(MailThreadRepresentation source, MailThreadRepresentation target, boolean isPartOfMap) {
        target._id = source.getGeneratedId();
        target.mLastMessageId = source.getLastMessageId();
        target.mMessagesCount = source.getMessagesCount();
        target.mSubject = source.getSubject();
        target.mSnippet = source.getSnippet();
        target.mFolderId = source.getFolderId();
        target.mDate = source.mDate == null ? null : source.getDate();
        target.mUnreadCount = source.getUnreadCount();
        target.to = source.getTo();
        target.mParsedTo = source.getParsedTo();
        target.from = source.getFrom();
        target.mParsedFrom = source.getParsedFrom();
        target.mCC = source.getCC();
        target.mBCC = source.getBCC();
        target.mHasAttach = source.hasAttach();
        target.mLocalChangesBitmask = source.getLocalChangesBitmask();
        target.mLocalChangesPayload = source.getLocalChangesPayload();
        target.mIsFwd = source.isForwarded();
        target.mIsReply = source.isReplied();
        target.mFlaggedCount = source.getFlaggedCount();
        target.mTransactionCategory = source.mTransactionCategory;
        if (!isPartOfMap) {
            MailThread sourceMailThread = source.getMailThread();
            if (sourceMailThread == null) {
                return;
            }
            MailThread targetMailThread = target.getMailThread();
            if (target.getMailThread() == null) {
                target.setMailThread(sourceMailThread);
            } else if (targetMailThread.getId().equals(sourceMailThread.getId())
                    && targetMailThread != sourceMailThread) {
                targetMailThread.mapFrom(sourceMailThread, targetMailThread);
            }
            // Other objects in the target's thread that share its id are refreshed from target.
            // Passing true stops this from recursing back into thread handling, and each
            // representation's id must be non-null for the equals call.
            for (MailThreadRepresentation aSource : target.getMailThread().getMailThreadRepresentations()) {
                if (aSource.getId().equals(target.getId())
                        && target != aSource) {
                    mapFrom(target, aSource, true);
                }
            }
        }
        target.mIsNewsletter = source.mIsNewsletter;
    }

    @Override
    public String getMailThreadId() {
        MailThread thread = getMailThread();
        if (thread != null){
            return thread.getId();
        } else {
            return null;
        }

    }

    @Override
    public <T> T acceptVisitor(EntityVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
