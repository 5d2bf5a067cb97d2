/*
 * Holds one mail folder of an account as an ORMLite row and as a MailFolder for the app, with the
 * counters, change marks and sync state used when its letters are loaded. A folder comes from the
 * database, from a row of the legacy JSON folder list, or as a copy of another folder. Static
 * helpers answer questions about a bare folder id through the MailFolder checks. Two folders are
 * equal when their server id and account match, and they sort by the server's index, then by id.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;

import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.logic.content.MailFolder;

/**
 * A folder of one account, row of folder; (account, _id) is unique. The server folder id
 * is _id, the database row id is id.
 */
@DatabaseTable(tableName = MailBoxFolder.TABLE_NAME)
public class MailBoxFolder extends MailFolder implements BaseColumns, Serializable, RawId<Integer>, Comparable<MailBoxFolder> {

    private static final long serialVersionUID = -1986392315003217440L;

    public static final String TABLE_NAME = "folder";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder";
    /**
     * Values of access_type: only 1 counts as locked in isAccessRestricted, and any other value
     * counts as open.
     */
    public static final int ACCESS_TYPE_LOCK = 1;
    public static final int ACCESS_TYPE_OPEN = 0;
    /**
     * Parent id of a top-level folder; a new folder starts with it, and hasParent tests against
     * it.
     */
    public static final long NO_PARENT = -1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer mGeneratedId;
    /**
     * Unique only together with account, so the same server id may appear once per account.
     */
    @DatabaseField(columnName = "_id", uniqueCombo = true)
    private long mId;
    @DatabaseField(columnName = "account", uniqueCombo = true, index = true)
    private String mAccountName;
    @DatabaseField(columnName = "name")
    private String mName;
    @DatabaseField(columnName = "full_name")
    private String mFullName;
    @DatabaseField(columnName = "index")
    private int mIndex;
    @DatabaseField(columnName = "parent")
    private long mParentId = NO_PARENT;
    /**
     * Kept apart from the parent id: only the JSON constructor derives it, and elsewhere
     * setSubFolder sets it on its own.
     */
    @DatabaseField(columnName = "is_sub_folder")
    private boolean mSubFolder;
    @DatabaseField(columnName = "is_system")
    private boolean mSystem;
    @DatabaseField(columnName = "access_type")
    private int mAccessType = ACCESS_TYPE_OPEN;
    @DatabaseField(columnName = "collector_id")
    private long mCollectorId;
    @DatabaseField(columnName = "messages_count")
    private int mMessagesCount;
    @DatabaseField(columnName = "unread_count")
    private int mUnreadMessagesCount;
    @DatabaseField(columnName = "threads_count")
    private int mThreadsCount;
    /**
     * These three change marks start at 0 and go back to 0 in resetLastModified.
     */
    @DatabaseField(columnName = "messages_last_modified")
    private long mMessagesLastModified;
    @DatabaseField(columnName = "threads_last_modified")
    private long mThreadsLastModified;
    @DatabaseField(columnName = "server_last_modified")
    private long mServerLastModified;
    /**
     * Starts as an empty string, unlike the local last message id, which starts null.
     */
    @DatabaseField(columnName = "server_last_message_id")
    private String mServerLastMessageId = "";
    @DatabaseField(columnName = "local_last_message_id")
    private String mLastMessageId;
    // A folder as the server gives it has no local move to send: a move of its letters clears this (UpdateFolderMoveDbCmd,
    // MoveThreadsDbCmd), the move's sync sets it again (MoveFolderSyncCmd).
    @DatabaseField(columnName = "is_synced")
    private boolean mSynced = true;
    // Read by LoadMetaThreadFolders: the folders that gather meta-threads.
    @DatabaseField(columnName = "metathread")
    private boolean mMetaThread;

    /**
     * ORMLite builds loaded rows through this constructor; it keeps the field defaults, such as
     * NO_PARENT, open access and synced.
     */
    public MailBoxFolder() {
    }

    public MailBoxFolder(long id) {
        mId = id;
    }

    /**
     * Sets only the name and id; the account, full name and counters stay empty until they are
     * set.
     */
    public MailBoxFolder(String name, long id) {
        mName = name;
        mId = id;
    }

    /**
     * Copies every stored column and flag, the database id too, so the copy stands for the same
     * row; a new column must be added here as well.
     */
    public MailBoxFolder(MailBoxFolder other) {
        mGeneratedId = other.mGeneratedId;
        mId = other.mId;
        mAccountName = other.mAccountName;
        mName = other.mName;
        mFullName = other.mFullName;
        mIndex = other.mIndex;
        mParentId = other.mParentId;
        mSubFolder = other.mSubFolder;
        mSystem = other.mSystem;
        mAccessType = other.mAccessType;
        mCollectorId = other.mCollectorId;
        mMessagesCount = other.mMessagesCount;
        mUnreadMessagesCount = other.mUnreadMessagesCount;
        mThreadsCount = other.mThreadsCount;
        mMessagesLastModified = other.mMessagesLastModified;
        mThreadsLastModified = other.mThreadsLastModified;
        mServerLastModified = other.mServerLastModified;
        mServerLastMessageId = other.mServerLastMessageId;
        mLastMessageId = other.mLastMessageId;
        mSynced = other.mSynced;
        mMetaThread = other.mMetaThread;
    }

    /**
     * A folder row of the legacy folder list: 0 id, 1 name, 2 unread count, 3 messages count,
     * 4 parent id (-1 for none), 5 system (1), 6 locked (1).
     */
    public MailBoxFolder(JSONArray row) throws JSONException {
        // getLong throws a JSONException when the first value is missing or not a number; the
        // other values use opt calls and fall back to defaults instead.
        mId = row.getLong(0);
        mName = row.optString(1, "");
        // The legacy list has no separate full name, so the short name fills both.
        mFullName = mName;
        mUnreadMessagesCount = row.optInt(2);
        mMessagesCount = row.optInt(3);
        // A missing parent gives NO_PARENT; a row such as [950, "Work", 3, 12, 7, 0, 1] gives
        // parent 7, a sub folder, not system, and locked.
        mParentId = row.optLong(4, NO_PARENT);
        mSubFolder = mParentId != NO_PARENT;
        // A system folder needs a value of exactly 1; 0, a missing value or anything else gives a
        // non-system folder.
        mSystem = row.optInt(5) == 1;
        mAccessType = row.optInt(6) == 1 ? ACCESS_TYPE_LOCK : ACCESS_TYPE_OPEN;
    }

    /**
     * Display name of a folder known only by id: system folders get their own title, others none.
     */
    public static String getName(Context context, long folderId) {
        // Builds a throwaway folder with only the id set and asks it for its name.
        return new MailBoxFolder(folderId).getName(context);
    }

    /**
     * Folder name for statistics: system folders by role, any other folder "User".
     */
    public static String getStatisticName(long folderId) {
        // The checks run top to bottom and the first match decides, so an id that two checks
        // accept gets the earlier name.
        if (isIncoming(folderId)) {
            return "Inbox";
        } else if (isSent(folderId)) {
            return "Sent";
        } else if (isDraft(folderId)) {
            return "Drafts";
        } else if (isTrash(folderId)) {
            return "Trash";
        } else if (isSpam(folderId)) {
            return "Spam";
        } else if (isOutbox(folderId)) {
            return "Outbox";
        } else if (isAllMail(folderId)) {
            return "AllMail";
        } else if (isSocials(folderId)) {
            return "Socials";
        } else if (isDiscounts(folderId)) {
            return "Discounts";
        } else if (isMailings(folderId)) {
            return "Mailings";
        } else if (isVirtual(folderId)) {
            return "Virtual";
        }
        return "User";
    }

    /**
     * Drafts and the outbox hold single letters, never threads.
     */
    public static boolean isThreadEnabled(long folderId) {
        return !isDraft(folderId) && !isOutbox(folderId);
    }

    /**
     * A reminder can be set on letters that wait in a mail folder, not on drafts, outgoing or
     * deleted ones.
     */
    public static boolean isReminderAvailable(long folderId) {
        return !isDraft(folderId) && !isOutbox(folderId) && !isTrash(folderId)
                && !isSpam(folderId) && !isPermamentTrash(folderId);
    }

    /**
     * The folder table's Uri for one account comes from UriMapper.
     */
    public static Uri getContentUri(String accountName) {
        return UriMapper.getFolderContentUri(accountName);
    }

    /**
     * The server id, boxed from the primitive column, so it is never null.
     */
    @Override
    public Long getId() {
        return mId;
    }

    /**
     * A null argument throws a NullPointerException when it is unboxed into the primitive id.
     */
    public void setId(Long id) {
        mId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mGeneratedId = id;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    /**
     * Decided by the parent id alone, not by the sub folder flag.
     */
    @Override
    public boolean hasParent() {
        return mParentId != NO_PARENT;
    }

    public boolean isSubFolder() {
        return mSubFolder;
    }

    public void setSubFolder(boolean subFolder) {
        mSubFolder = subFolder;
    }

    public boolean isSystem() {
        return mSystem;
    }

    public void setIsSystem(boolean system) {
        mSystem = system;
    }

    public int getAccessType() {
        return mAccessType;
    }

    public void setAccessType(int accessType) {
        mAccessType = accessType;
    }

    @Override
    public boolean isAccessRestricted() {
        return mAccessType == ACCESS_TYPE_LOCK;
    }

    public long getCollectorId() {
        return mCollectorId;
    }

    public void setCollectorId(long collectorId) {
        mCollectorId = collectorId;
    }

    @Override
    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    @Override
    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        mUnreadMessagesCount = unreadMessagesCount;
    }

    /**
     * Another name for setUnreadMessagesCount; both write the same column.
     */
    public void setUnreadCount(int unreadCount) {
        setUnreadMessagesCount(unreadCount);
    }

    public int getThreadsCount() {
        return mThreadsCount;
    }

    public void setThreadsCount(int threadsCount) {
        mThreadsCount = threadsCount;
    }

    public long getMessagesLastModified() {
        return mMessagesLastModified;
    }

    public void setMessagesLastModified(long messagesLastModified) {
        mMessagesLastModified = messagesLastModified;
    }

    public long getThreadsLastModified() {
        return mThreadsLastModified;
    }

    public void setThreadsLastModified(long threadsLastModified) {
        mThreadsLastModified = threadsLastModified;
    }

    public long getServerLastModified() {
        return mServerLastModified;
    }

    public void setServerLastModified(long serverLastModified) {
        mServerLastModified = serverLastModified;
    }

    /**
     * Forgets the server's change marks, so the next load fetches the folder in full.
     */
    public void resetLastModified() {
        // The last message ids, server and local, are left as they were.
        mMessagesLastModified = 0;
        mThreadsLastModified = 0;
        mServerLastModified = 0;
    }

    public String getServerLastMessageId() {
        return mServerLastMessageId;
    }

    public void setServerLastMessageId(String serverLastMessageId) {
        mServerLastMessageId = serverLastMessageId;
    }

    public String getLastMessageId() {
        return mLastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        mLastMessageId = lastMessageId;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    /**
     * In the order the server lists the folders, then by id.
     */
    @Override
    public int compareTo(@NonNull MailBoxFolder another) {
        // Index differences become -1 or 1 instead of being subtracted; folders at index 2 and 5
        // give -1, so index 2 comes first.
        if (mIndex != another.mIndex) {
            return mIndex < another.mIndex ? -1 : 1;
        }
        // Same index: ids 40 and 41 give -1, so 40 comes first.
        return Long.compare(mId, another.mId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailBoxFolder)) {
            return false;
        }
        MailBoxFolder that = (MailBoxFolder) o;
        // Only the server id and the account count; the database id, names and counters do not, so
        // a reloaded copy with new counts still equals the old object.
        return mId == that.mId
                && (mAccountName != null ? mAccountName.equals(that.mAccountName) : that.mAccountName == null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits with an XOR of its halves, then mixes in the account
        // hash; both come from fields that equals compares.
        int result = (int) (mId ^ (mId >>> 32));
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Includes the counts but not the change marks or the sync flag.
        return "MailBoxFolder{id=" + mId + ", account='" + mAccountName + "', name='" + mName
                + "', unread=" + mUnreadMessagesCount + ", messages=" + mMessagesCount + '}';
    }
}
