/*
 * Maps one row of the meta_threads table through ORMLite, holding per-folder thread summary data
 * for an account: counts, a date, a priority, two last-message ids, and JSON lists of recent
 * domains and senders. The list fields are stored as strings. Their setters turn a list into JSON
 * and pass it through AddressUtils.encode, and their getters undo that with AddressUtils.decode
 * before parsing. Instances sort newest-first by the larger of the two last-message ids. The id
 * seen through the VisitableEntity contract is the folder id, while the generated row key goes
 * through get/setGeneratedId.
 */
package ru.pelraro.data.entities;

import android.content.ContentResolver;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.EntityVisitor;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.utils.AddressUtils;
import ru.pelraro.utils.JsonUtils;

@DatabaseTable(tableName = "meta_threads")
public class MetaThread implements Serializable, Comparable<MetaThread>, VisitableEntity<Long> {
    private static final long serialVersionUID = 1116083797217250519L;

    public static final int ALREADY_MOVED_VALUE = -1;

    public static final String TABLE_NAME = "meta_threads";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_FOLDER_NAME = "folder_name";
    public static final String COL_NAME_LAST_DOMAINS = "last_domains";
    public static final String COL_NAME_LAST_SENDERS = "last_senders";
    public static final String COL_NAME_NEW_EMAILS_COUNT = "new_emails_count";
    public static final String COL_NAME_MESSAGES_COUNT = "messages_count";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_PRIORITY = "priority";
    public static final String COL_NAME_SERVER_LAST_MESSAGE_ID = "server_last_message_id";
    public static final String COL_NAME_LOCAL_LAST_MESSAGE_ID = "local_last_message_id";
    public static final String COL_NAME_UNREAD_COUNT = "unread_count";

    /**
     * MIME types for a set of rows and for a single row, built by appending the vendor subtype to
     * ContentResolver's dir and item base types.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.my.mailbox.content.meta_threads";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.my.mailbox.content.meta_threads";

    private static final String CONTENT_URI_PATH = TABLE_NAME;
    /**
     * Base of every URI returned by getContentUri; the account and table name are appended to it
     * on each call.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");

    /**
     * Filled in by ORMLite when the row is created; it stays 0 on a new object until then, and the
     * copy constructor carries it over.
     */
    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    private int mId;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_ACCOUNT)
    private String mAccount;

    /**
     * The canBeNull = false columns get non-null defaults here, so a freshly built object can be
     * inserted without setting them; mAccount and mPriority have no default and must be set before
     * insert.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_CATEGORY)
    private String mCategory = "";

    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_NAME)
    private String mFolderName = "";

    /**
     * Defaults to the JSON text of an empty list.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LAST_DOMAINS)
    private String mLastDomains = JsonUtils.toJson(Collections.<String>emptyList());

    /**
     * Defaults to "[]", the output of serializeLastSenders for an empty list.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LAST_SENDERS)
    private String mLastSenders = serializeLastSenders(Collections.<LastSender>emptyList());

    @DatabaseField(canBeNull = false, columnName = COL_NAME_NEW_EMAILS_COUNT)
    private int mNewEmailsCount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_MESSAGES_COUNT)
    private int mMessagesCount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_UNREAD_COUNT)
    private long mUnreadCount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_DATE)
    private long mDate;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_PRIORITY)
    private MailPriority mPriority;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_SERVER_LAST_MESSAGE_ID)
    private String mServerLastMessageId = "";

    @DatabaseField(canBeNull = false, columnName = COL_NAME_LOCAL_LAST_MESSAGE_ID)
    private String mLocalLastMessageId = "";

    /**
     * Appends "<account>/meta_threads" with Uri.withAppendedPath, which treats the text as an
     * already-encoded path, so the slash splits it into two segments; for account "acc" the base
     * path gains the segments acc and meta_threads.
     */
    public static Uri getContentUri(String account) {
        return Uri.withAppendedPath(CONTENT_URI, account + '/' + TABLE_NAME);
    }

    public MetaThread() {
    }

    /**
     * Copies every persisted field, including the generated id, so the copy is equal to the source
     * under equals; the copy shares the same String and enum references.
     */
    public MetaThread(MetaThread other) {
        mId = other.mId;
        mAccount = other.mAccount;
        mCategory = other.mCategory;
        mFolderId = other.mFolderId;
        mFolderName = other.mFolderName;
        mLastDomains = other.mLastDomains;
        mLastSenders = other.mLastSenders;
        mNewEmailsCount = other.mNewEmailsCount;
        mMessagesCount = other.mMessagesCount;
        mDate = other.mDate;
        mPriority = other.mPriority;
        mServerLastMessageId = other.mServerLastMessageId;
        mLocalLastMessageId = other.mLocalLastMessageId;
        mUnreadCount = other.mUnreadCount;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mId = id;
    }

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    public void setCategory(@NonNull String category) {
        mCategory = category;
    }

    @NonNull
    public String getCategory() {
        return mCategory;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderName(@NonNull String folderName) {
        mFolderName = folderName;
    }

    @NonNull
    public String getFolderName() {
        return mFolderName;
    }

    /**
     * Serializes the list to JSON with JsonUtils, then stores the AddressUtils.encode result of
     * that text; getLastDomains undoes both steps in reverse order, so the two methods must stay
     * in step.
     */
    public void setLastDomains(@NonNull List<String> lastDomains) {
        mLastDomains = AddressUtils.encode(JsonUtils.toJson(lastDomains));
    }

    @NonNull
    public List<String> getLastDomains() {
        return JsonUtils.fromJson(AddressUtils.decode(mLastDomains));
    }

    /**
     * Follows the same encode-after-serialize path as setLastDomains, with serializeLastSenders
     * producing the JSON; getLastSenders decodes first and then parses with
     * deserializeLastSenders.
     */
    public void setLastSenders(@NonNull List<LastSender> lastSenders) {
        mLastSenders = AddressUtils.encode(serializeLastSenders(lastSenders));
    }

    @NonNull
    public List<LastSender> getLastSenders() {
        return deserializeLastSenders(AddressUtils.decode(mLastSenders));
    }

    public void setNewEmailsCount(int newEmailsCount) {
        mNewEmailsCount = newEmailsCount;
    }

    public int getNewEmailsCount() {
        return mNewEmailsCount;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public long getDate() {
        return mDate;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    public MailPriority getPriority() {
        return mPriority;
    }

    public String getServerLastMessageId() {
        return mServerLastMessageId;
    }

    public void setServerLastMessageId(String serverLastMessageId) {
        mServerLastMessageId = serverLastMessageId;
    }

    public String getLocalLastMessageId() {
        return mLocalLastMessageId;
    }

    public void setLocalLastMessageId(String localLastMessageId) {
        mLocalLastMessageId = localLastMessageId;
    }

    /**
     * Picks the larger of the two ids by String.compareTo, which is lexicographic, not numeric.
     * For server "100" and local "99", '1' sorts before '9', so "99" is returned; on a tie the
     * local id is returned.
     */
    public String getLastMessageId() {
        return mServerLastMessageId.compareTo(mLocalLastMessageId) > 0 ? mServerLastMessageId : mLocalLastMessageId;
    }

    /**
     * True for any positive unread count; zero and negative counts both read as not unread.
     */
    public boolean isUnread() {
        return mUnreadCount > 0;
    }

    public void setUnreadCount(long unreadCount) {
        mUnreadCount = unreadCount;
    }

    public long getUnreadCount() {
        return mUnreadCount;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    /**
     * Compares the other object's last-message id against this one's, reversing the natural String
     * order, so sorting a list puts the lexicographically largest id first; two threads with equal
     * last-message ids compare as 0 even when their other fields differ.
     */
    @Override
    public int compareTo(@NonNull MetaThread another) {
        return another.getLastMessageId().compareTo(getLastMessageId());
    }

    /**
     * The VisitableEntity id is the folder id, not the generated row key, so setId rewrites
     * mFolderId.
     */
    @Override
    public Long getId() {
        return mFolderId;
    }

    @Override
    public void setId(Long id) {
        mFolderId = id;
    }

    /**
     * Compares every persisted field except the generated mId, so two rows with the same content
     * but different keys are equal; the list fields are compared as their stored strings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetaThread that = (MetaThread) o;

        if (mFolderId != that.mFolderId) return false;
        if (mNewEmailsCount != that.mNewEmailsCount) return false;
        if (mMessagesCount != that.mMessagesCount) return false;
        if (mDate != that.mDate) return false;
        if (mUnreadCount != that.mUnreadCount) return false;
        if (mAccount != null ? !mAccount.equals(that.mAccount) : that.mAccount != null) return false;
        if (mCategory != null ? !mCategory.equals(that.mCategory) : that.mCategory != null) return false;
        if (mFolderName != null ? !mFolderName.equals(that.mFolderName) : that.mFolderName != null) return false;
        if (mLastDomains != null ? !mLastDomains.equals(that.mLastDomains) : that.mLastDomains != null) return false;
        if (mLastSenders != null ? !mLastSenders.equals(that.mLastSenders) : that.mLastSenders != null) return false;
        if (mPriority != that.mPriority) return false;
        if (mServerLastMessageId != null ? !mServerLastMessageId.equals(that.mServerLastMessageId) : that.mServerLastMessageId != null)
            return false;
        return !(mLocalLastMessageId != null ? !mLocalLastMessageId.equals(that.mLocalLastMessageId) : that.mLocalLastMessageId != null);

    }

    /**
     * Folds the same fields as equals, leaving out mId, so equal objects hash alike. Each long is
     * reduced to an int by XOR of its high and low halves; for example, mFolderId 5 contributes 5.
     */
    @Override
    public int hashCode() {
        int result = mAccount != null ? mAccount.hashCode() : 0;
        result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
        result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
        result = 31 * result + (mFolderName != null ? mFolderName.hashCode() : 0);
        result = 31 * result + (mLastDomains != null ? mLastDomains.hashCode() : 0);
        result = 31 * result + (mLastSenders != null ? mLastSenders.hashCode() : 0);
        result = 31 * result + mNewEmailsCount;
        result = 31 * result + mMessagesCount;
        result = 31 * result + (int) (mDate ^ (mDate >>> 32));
        result = 31 * result + (mPriority != null ? mPriority.hashCode() : 0);
        result = 31 * result + (mServerLastMessageId != null ? mServerLastMessageId.hashCode() : 0);
        result = 31 * result + (mLocalLastMessageId != null ? mLocalLastMessageId.hashCode() : 0);
        result = 31 * result + (int) (mUnreadCount ^ (mUnreadCount >>> 32));
        return result;
    }

    /**
     * Passes this object to visitor.visit and returns whatever the visitor produces.
     */
    @Override
    public <T> T acceptVisitor(EntityVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Writes each sender as an object with the keys name, unread and subject, in list order; a
     * null name or subject leaves that key out, because org.json's put removes a key when given
     * null.
     */
    public static String serializeLastSenders(@NonNull List<LastSender> lastSenders) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (LastSender sender : lastSenders) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", sender.getName());
                jsonObject.put("unread", sender.isUnread());
                jsonObject.put("subject", sender.getSubject());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Parses text from serializeLastSenders back into LastSender objects; missing keys give "" for
     * strings and false for the flag through optString and optBoolean. Malformed text or a
     * non-object element ends parsing, and the senders read before it are returned, so an empty
     * array gives an empty list.
     */
    public static List<LastSender> deserializeLastSenders(String data) {
        List<LastSender> lastSenders = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LastSender sender = new LastSender();
                sender.setName(jsonObject.optString("name"));
                sender.setUnread(jsonObject.optBoolean("unread"));
                sender.setSubject(jsonObject.optString("subject"));
                lastSenders.add(sender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastSenders;
    }

    /**
     * Plain value holder for one recent sender; it is not an ORMLite entity and reaches the
     * database only as JSON through serializeLastSenders.
     */
    public static class LastSender {
        private String mName;

        private String mSubject;
        private boolean mIsUnread;

        public boolean isUnread() {
            return mIsUnread;
        }

        public String getName() {
            return mName;
        }

        public String getSubject() {
            return mSubject;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setSubject(String subject) {
            mSubject = subject;
        }

        public void setUnread(boolean unread) {
            mIsUnread = unread;
        }
    }

}
