/*
 * Holds one letter header as an ORMLite row and as a MailThreadItem that lists and threads read.
 * Setters for the subject, snippet, sender and recipients also write a lower-case copy into the
 * matching index column. The sender and recipient setters drop the cached ParsedAddress, so the
 * getter parses the new text on its next call. Messages sort newest first, and equals compares the
 * letter's visible state as well as its identity, while hashCode uses only server id and account.
 * The search and metadata fields travel in memory and in copies but have no column.
 */
package ru.pelraro.data.entities;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.pelraro.logic.content.EntityVisitor;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.logic.content.MailThreadItem;
import ru.pelraro.logic.content.ParsedAddress;

/**
 * One message header of a folder, row of mail_message; (account, _id) is unique.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements MailThreadItem<String>, Comparable<MailMessage> {

    private static final long serialVersionUID = 3817205117592733012L;

    public static final String TABLE_NAME = "mail_message";
    static final String CONTENT_URI_PATH = "mail_message";
    /**
     * Base Uri only; getContentUri adds the account name and the mail_message path after it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message";
    public static final String COL_NAME_ACCOUNT = "account";
    /**
     * Column name of the folder id, which is literally mFolder in this table.
     */
    public static final String COL_NAME_FOLDER = "mFolder";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_IS_NEW = "is_new";
    public static final String COL_NAME_IS_FLAGGED = "is_flagged";
    public static final String COL_NAME_MAIL_THREAD_ID = "mail_thread_id";

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * Server id, unique only together with account; the generated id above is the database's own
     * row number.
     */
    @DatabaseField(columnName = "_id", uniqueCombo = true)
    private String mId;
    @DatabaseField(columnName = "account", uniqueCombo = true, index = true)
    private String mAccountName;
    /**
     * Text columns start as empty strings, so a row saved without a sender or subject stores empty
     * text, not null.
     */
    @DatabaseField(columnName = "from_full")
    private String mFrom = "";
    @DatabaseField(columnName = "from_full_index")
    private String mFromIndex = "";
    @DatabaseField(columnName = "to_full")
    private String mTo = "";
    @DatabaseField(columnName = "to_full_index")
    private String mToIndex = "";
    @DatabaseField(columnName = "author")
    private String mAuthor = "";
    /**
     * Stored as milliseconds in a long column; a null date reads back through getDate as the
     * epoch.
     */
    @DatabaseField(columnName = "date", dataType = DataType.DATE_LONG)
    private Date mDate;
    @DatabaseField(columnName = "send_date")
    private long mSendDate;
    @DatabaseField(columnName = "snooze_date")
    private long mSnoozeDate;
    @DatabaseField(columnName = "mFolder", index = true)
    private long mFolderId;
    @DatabaseField(columnName = "has_attach")
    private boolean mHasAttach;
    @DatabaseField(columnName = "has_content")
    private boolean mHasContent;
    @DatabaseField(columnName = "is_flagged")
    private boolean mFlagged;
    @DatabaseField(columnName = "is_forwarded")
    private boolean mForwarded;
    @DatabaseField(columnName = "is_new")
    private boolean mUnread;
    @DatabaseField(columnName = "is_replied")
    private boolean mReplied;
    @DatabaseField(columnName = "is_newsletter")
    private boolean mNewsletter;
    /**
     * A bitmask kept whole: equals compares the int as it is, so any change to a bit makes the
     * message unequal to its old copy.
     */
    @DatabaseField(columnName = "changes")
    private int mLocalChangesBitmask;
    @DatabaseField(columnName = "mail_thread_id", index = true)
    private String mMailThreadId;
    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_STRING)
    private MailPriority mPriority;
    @DatabaseField(columnName = "snippet")
    private String mSnippet = "";
    @DatabaseField(columnName = "snippet_index")
    private String mSnippetIndex = "";
    @DatabaseField(columnName = "theme")
    private String mSubject = "";
    @DatabaseField(columnName = "theme_index")
    private String mSubjectIndex = "";
    /**
     * Stored by constant name, and it starts at NO_CATEGORIES rather than null.
     */
    @DatabaseField(columnName = "transaction_category", dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /**
     * Parse caches: they are transient, so they are not serialized and are rebuilt on first use
     * after deserialization.
     */
    private transient ParsedAddress mParsedFrom;
    private transient ParsedAddress mParsedTo;
    /**
     * No database field: the search and metadata live only in memory and in copies made by the
     * copy constructor.
     */
    private MailboxSearch mMailboxSearch;
    private String mMetaData;

    public MailMessage() {
    }

    /**
     * A copy of another message with all its values.
     */
    public MailMessage(MailMessage other) {
        // Copies field by field, the index columns and parse caches included, so the copy needs no
        // re-parse; the ParsedAddress and MailboxSearch objects are shared by reference.
        mGeneratedId = other.mGeneratedId;
        mId = other.mId;
        mAccountName = other.mAccountName;
        mFrom = other.mFrom;
        mFromIndex = other.mFromIndex;
        mTo = other.mTo;
        mToIndex = other.mToIndex;
        mAuthor = other.mAuthor;
        mDate = other.mDate;
        mSendDate = other.mSendDate;
        mSnoozeDate = other.mSnoozeDate;
        mFolderId = other.mFolderId;
        mHasAttach = other.mHasAttach;
        mHasContent = other.mHasContent;
        mFlagged = other.mFlagged;
        mForwarded = other.mForwarded;
        mUnread = other.mUnread;
        mReplied = other.mReplied;
        mNewsletter = other.mNewsletter;
        mLocalChangesBitmask = other.mLocalChangesBitmask;
        mMailThreadId = other.mMailThreadId;
        mPriority = other.mPriority;
        mSnippet = other.mSnippet;
        mSnippetIndex = other.mSnippetIndex;
        mSubject = other.mSubject;
        mSubjectIndex = other.mSubjectIndex;
        mTransactionCategory = other.mTransactionCategory;
        mParsedFrom = other.mParsedFrom;
        mParsedTo = other.mParsedTo;
        mMailboxSearch = other.mMailboxSearch;
        mMetaData = other.mMetaData;
    }

    public static MailMessage stub() {
        // An empty message: string columns hold empty text, while the ids, account, thread id and
        // date are null.
        return new MailMessage();
    }

    public static Uri getContentUri(String accountName) {
        // For account acc1 this is the base Uri followed by acc1/mail_message; the account text is
        // inserted as given.
        return Uri.withAppendedPath(CONTENT_URI, accountName + '/' + CONTENT_URI_PATH);
    }

    public static Uri getContentUri() {
        // Uses the literal account segment "any".
        return getContentUri("any");
    }

    /**
     * Server ids of the given messages, in their order.
     */
    public static List<String> extractIds(Collection<MailMessage> messages) {
        // Sized to the input; an empty collection gives an empty list, and a null server id is
        // kept as a null entry.
        List<String> ids = new ArrayList<>(messages.size());
        for (MailMessage message : messages) {
            ids.add(message.getId());
        }
        return ids;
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

    @Override
    public String getMailMessageId() {
        // The same server id that getId returns.
        return mId;
    }

    @Override
    public String getMailThreadId() {
        return mMailThreadId;
    }

    public void setMailThreadId(String mailThreadId) {
        mMailThreadId = mailThreadId;
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
        // Lower-cases with the default locale into theme_index; a null subject gives an empty
        // index, and "Hello World" gives "hello world".
        mSubjectIndex = subject == null ? "" : subject.toLowerCase();
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
        mSnippetIndex = snippet == null ? "" : snippet.toLowerCase();
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
        mFromIndex = from == null ? "" : from.toLowerCase();
        // Clears the cached parse so getParsedFrom reads the new sender; without this the old
        // address would be returned.
        mParsedFrom = null;
    }

    @Override
    public ParsedAddress getParsedFrom() {
        if (mParsedFrom == null) {
            // Parsed once and cached until setFrom changes the text.
            mParsedFrom = new ParsedAddress(mFrom);
        }
        return mParsedFrom;
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
        // The recipients follow the same pattern: to_full_index gets the lower-cased copy and the
        // parse cache is dropped.
        mToIndex = to == null ? "" : to.toLowerCase();
        mParsedTo = null;
    }

    @Override
    public ParsedAddress getParsedTo() {
        if (mParsedTo == null) {
            mParsedTo = new ParsedAddress(mTo);
        }
        return mParsedTo;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    @Override
    public Date getDate() {
        // A missing date reads as the epoch, so sorting never meets null and undated letters sort
        // as the oldest.
        return mDate == null ? new Date(0) : mDate;
    }

    /**
     * Null is allowed and stored as it is; only getDate puts the epoch in its place.
     */
    public void setDate(Date date) {
        mDate = date;
    }

    @Override
    public long getSendDate() {
        return mSendDate;
    }

    public void setSendDate(long sendDate) {
        mSendDate = sendDate;
    }

    public long getSnoozeDate() {
        return mSnoozeDate;
    }

    public void setSnoozeDate(long snoozeDate) {
        mSnoozeDate = snoozeDate;
    }

    @Override
    public boolean hasAttach() {
        return mHasAttach;
    }

    public void setHasAttaches(boolean hasAttach) {
        mHasAttach = hasAttach;
    }

    public boolean hasContent() {
        return mHasContent;
    }

    public void setHasContent(boolean hasContent) {
        mHasContent = hasContent;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    @Override
    public boolean isReplied() {
        return mReplied;
    }

    public void setReplied(boolean replied) {
        mReplied = replied;
    }

    @Override
    public boolean isForwarded() {
        return mForwarded;
    }

    public void setForwarded(boolean forwarded) {
        mForwarded = forwarded;
    }

    @Override
    public boolean isNewsletter() {
        return mNewsletter;
    }

    public void setNewsletter(boolean newsletter) {
        mNewsletter = newsletter;
    }

    @Override
    public MailItem.RemindState hasReminder() {
        // Computed from the snooze date on every call; nothing is cached.
        return MailItem.RemindState.fromCurTime(mSnoozeDate);
    }

    public int getLocalChangesBitmask() {
        return mLocalChangesBitmask;
    }

    public void setLocalChangesBitmask(int localChangesBitmask) {
        mLocalChangesBitmask = localChangesBitmask;
    }

    @Override
    public MailPriority getPriority() {
        return mPriority;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    public MailboxSearch getMailboxSearch() {
        return mMailboxSearch;
    }

    public void setMailboxSearch(MailboxSearch mailboxSearch) {
        mMailboxSearch = mailboxSearch;
    }

    public String getMetaData() {
        return mMetaData;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    /**
     * Column names used for marking: is_flagged equals COL_NAME_IS_FLAGGED, and the read mark uses
     * is_new, where true means unread.
     */
    public String getFlagMarkableFieldName() {
        return "is_flagged";
    }

    public String getReadMarkableFieldName() {
        return "is_new";
    }

    @Override
    public <T> T acceptVisitor(EntityVisitor<T> visitor) {
        // Double dispatch: the visitor's MailMessage overload handles this object.
        return visitor.visit(this);
    }

    /**
     * Newer messages first; equal dates fall back to the server id.
     */
    @Override
    public int compareTo(@NonNull MailMessage another) {
        // The argument order is reversed for newest first: this at 10:00 and another at 09:00 give
        // a negative result, so this sorts first.
        int byDate = another.getDate().compareTo(getDate());
        if (byDate != 0) {
            return byDate;
        }
        // Ties compare the ids as text, with null as "null", so "100" sorts before "99".
        return String.valueOf(mId).compareTo(String.valueOf(another.mId));
    }

    /**
     * The same letter in the same state: its folder, flags, local changes and date as well, as
     * MailThreadRepresentation compares its own, so a list sees a letter marked or moved as changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailMessage)) {
            return false;
        }
        MailMessage that = (MailMessage) o;
        // Nulls are handled for id, account and date; two messages without a date match each other
        // here.
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mAccountName != null ? mAccountName.equals(that.mAccountName) : that.mAccountName == null)
                && mFolderId == that.mFolderId && mUnread == that.mUnread && mFlagged == that.mFlagged
                && mReplied == that.mReplied && mForwarded == that.mForwarded && mHasAttach == that.mHasAttach
                && mNewsletter == that.mNewsletter && mLocalChangesBitmask == that.mLocalChangesBitmask
                && mTransactionCategory == that.mTransactionCategory
                && (mDate != null ? mDate.equals(that.mDate) : that.mDate == null);
    }

    @Override
    public int hashCode() {
        // Only the server id and account, both also compared in equals, so equal messages share a
        // hash; copies that differ in flags share one too but stay unequal.
        int result = mId != null ? mId.hashCode() : 0;
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Leaves out the addresses and snippet; the subject is printed in full.
        return "MailMessage{_id=" + mGeneratedId + ", id='" + mId + "', account='" + mAccountName
                + "', folder=" + mFolderId + ", thread='" + mMailThreadId + "', subject='" + mSubject + "'}";
    }
}
