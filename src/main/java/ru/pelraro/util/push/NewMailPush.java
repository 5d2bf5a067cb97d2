/*
 * ORMLite entity and plain value object at once. GcmPushMessagesTransport creates it from a push
 * message through the full constructor, and a table row keyed by message id and profile id holds
 * it until cleared. Rows read back are built through the no-argument constructor, so the mail
 * category, which has no column, keeps its default. Only the last request time and the request
 * count can change after creation, through their setters.
 */
package ru.pelraro.util.push;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * A new-mail push kept until its notification is cleared: one row of the notification table per
 * message and profile.
 */
@DatabaseTable(tableName = NewMailPush.TABLE_NAME)
public class NewMailPush {

    public static final String TABLE_NAME = "notification";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int mId;

    @DatabaseField(columnName = "folder_id")
    private long mFolderId;

    @DatabaseField(columnName = "has_attachments")
    private boolean mHasAttachments;

    @DatabaseField(columnName = "important")
    private boolean mImportant;

    /**
     * message_id and profile_id form one unique combination. The same message may appear once per
     * profile, and a second row for the same pair breaks the table's constraint.
     */
    @DatabaseField(columnName = "message_id", uniqueCombo = true)
    private String mMessageId;

    @DatabaseField(columnName = "sender")
    private String mSender;

    @DatabaseField(columnName = "snippet")
    private String mSnippet;

    @DatabaseField(columnName = "subject")
    private String mSubject;

    @DatabaseField(columnName = "thread_has_multiple_messages")
    private boolean mThreadHasMultipleMessages;

    @DatabaseField(columnName = "thread_id")
    private String mThreadId;

    /**
     * Time of the mail as sent in the push, or the time of receipt when the push carried none or
     * an unparsable value.
     */
    @DatabaseField(columnName = "time")
    private long mTimestamp;

    @DatabaseField(columnName = "profile_id", uniqueCombo = true)
    private String mProfileId;

    @DatabaseField(columnName = "reply_selected")
    private boolean mReplySelected;

    /**
     * Request bookkeeping for this push; together with the executed count, it can be changed after
     * the row exists.
     */
    @DatabaseField(columnName = "last_request_time")
    private long mLastRequestedTime;

    @DatabaseField(columnName = "request_executed_counter")
    private int mRequestExecutedCount;

    /**
     * Comes with the push message only; the notification table has no column for it, so a push
     * read back from it is of no category.
     */
    private MailItemTransactionCategory mMailCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /**
     * Needed by ORMLite, which creates an empty object and then fills the annotated fields when
     * reading a row.
     */
    public NewMailPush() {
    }

    public NewMailPush(String profileId, String messageId, long folderId, String threadId, long timestamp,
                       String sender, String subject, String snippet, boolean hasAttachments,
                       MailItemTransactionCategory mailCategory) {
        mProfileId = profileId;
        mMessageId = messageId;
        mFolderId = folderId;
        mThreadId = threadId;
        mTimestamp = timestamp;
        mSender = sender;
        mSubject = subject;
        mSnippet = snippet;
        mHasAttachments = hasAttachments;
        mMailCategory = mailCategory;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getSender() {
        return mSender;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }

    public boolean isReplySelected() {
        return mReplySelected;
    }

    public long getLastRequestedTime() {
        return mLastRequestedTime;
    }

    public void setLastRequestedTime(long lastRequestedTime) {
        mLastRequestedTime = lastRequestedTime;
    }

    public int getRequestExecutedCount() {
        return mRequestExecutedCount;
    }

    public void setRequestExecutedCount(int requestExecutedCount) {
        mRequestExecutedCount = requestExecutedCount;
    }

    @Override
    public String toString() {
        // Prints only the ids and the folder, so NotificationHandler log lines that include a push
        // carry no sender, subject or snippet.
        return "NewMailPush{profileId='" + mProfileId + "', messageId='" + mMessageId + "', folderId=" + mFolderId + '}';
    }
}
