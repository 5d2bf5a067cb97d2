/*
 * Represents one mail filter of an account as an ORMLite row: a destination folder id and name,
 * mark-read and enabled flags, a user order index and eagerly loaded FilterCondition children. A
 * row has a generated integer key and a string filter id; the account and that id together must be
 * unique. Natural ordering uses the string id, while UserComparator uses the order index. Equality
 * compares the string id, the actions and the conditions; the hash uses only the id and
 * conditions, a subset, so equal filters still hash equally.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;

@DatabaseTable(tableName = Filter.TABLE_NAME)
public class Filter implements BaseColumns, Serializable, Comparable<Filter>, Identifier<String>, RawId<Integer> {
    private static final long serialVersionUID = 660500031944774455L;

    public static final String TABLE_NAME = "filters_table";

    public static final String COL_NAME_ACCOUNT = "account";
    private static final String COL_NAME_DEST_FOLDER = "dest_folder";
    private static final String COL_NAME_DEST_FOLDER_NAME = "dest_folder_name";
    private static final String COL_NAME_MARK_READ = "mark_read";
    private static final String COL_NAME_IS_ENABLED = "is_enabled";
    private static final String COL_NAME_FROM_LIST = "from";
    private static final String COL_NAME_ORDER_INDEX = "order_index";
    private static final String ACCOUNT_INDEX = "filter_index";

    public static final String CONTENT_URI_PATH = "filters";
    /**
     * Base for getContentUri, which appends "<folderId>/filters" after the "account" segment.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.filters_table";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.filters_table";

    @DatabaseField(columnName = "id", generatedId = true)
    private int _id;

    /**
     * uniqueCombo with the "_id" column lets one filter id appear under several accounts, but only
     * once per account.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccountName;

    /**
     * This column name equals BaseColumns._ID, yet it holds the string filter id; the generated
     * integer key lives in the "id" column.
     */
    @DatabaseField(columnName = "_id", uniqueCombo = true)
    private String mFilterId;

    /**
     * Boxed so "no destination" can be stored as null; see getDestFolder and
     * getDestFolderName(Context) for how null is read.
     */
    @DatabaseField(columnName = COL_NAME_DEST_FOLDER)
    private Long mDestFolder;

    @DatabaseField(columnName = COL_NAME_DEST_FOLDER_NAME)
    private String mDestFolderName;

    @DatabaseField(columnName = COL_NAME_MARK_READ)
    private boolean mMarkRead;

    @DatabaseField(columnName = COL_NAME_IS_ENABLED)
    private boolean mEnabled;

    @DatabaseField(columnName = COL_NAME_ORDER_INDEX)
    private int orderIndex;

    @ForeignCollectionField(eager = true, columnName = COL_NAME_FROM_LIST)
    private Collection<FilterCondition> mConditions = new ArrayList<>();

    public Filter() {
    }

    /**
     * Leaves the conditions empty, the order index 0 and the generated key 0 until ORMLite assigns
     * one on insert.
     */
    public Filter(String accountName, String id, Long destFolder, String destFolderName, boolean markRead, boolean enabled) {
        mAccountName = accountName;
        mFilterId = id;
        mDestFolder = destFolder;
        mMarkRead = markRead;
        mEnabled = enabled;
        mDestFolderName = destFolderName;
    }

    public void setDestFolderName(String destFolderName) {
        mDestFolderName = destFolderName;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setMarkRead(boolean markRead) {
        mMarkRead = markRead;
    }

    public void setDestFolder(Long destFolder) {
        mDestFolder = destFolder;
    }

    /**
     * Returns the same collection as getConditions, not only "from" conditions.
     */
    public Collection<FilterCondition> getFrom() {
        return mConditions;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getDestFolderName() {
        return mDestFolderName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public String getId() {
        return mFilterId;
    }

    @Override
    public void setId(String filterId) {
        mFilterId = filterId;
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        _id = generatedId;
    }

    public static Uri getContentUri(String folderId) {
        // For folderId "abc" the result is the base URI followed by "/abc/filters".
        return Uri.withAppendedPath(CONTENT_URI, folderId + "/" + CONTENT_URI_PATH);
    }

    @Override
    public int compareTo(Filter f) {
        // Calls String.compareTo on this filter's id, so both ids must be non-null.
        return getId().compareTo(f.getId());
    }

    public long getDestFolder() {
        // Unboxes the Long, so this needs a set destination folder; getDestFolderName(Context) is
        // the accessor that handles null.
        return this.mDestFolder;
    }

    public boolean isRead() {
        return mMarkRead;
    }

    public void setConditions(Collection<FilterCondition> conditions) {
        mConditions = conditions;
    }

    public Collection<FilterCondition> getConditions() {
        return mConditions;
    }

    public void setOrderIndex(int index) {
        orderIndex = index;
    }

    public Integer getOrderIndex() {
        // Boxed so UserComparator can call Integer.compareTo on it.
        return orderIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Filter filter = (Filter) o;

        if (!Objects.equals(mFilterId, filter.mFilterId)) return false;
        // What the filter does counts as well, so the merge stores a filter edited on the server.
        if (!Objects.equals(mDestFolder, filter.mDestFolder) || mMarkRead != filter.mMarkRead || mEnabled != filter.mEnabled) return false;
        // Collection equality follows the collection type: an ArrayList compares element by
        // element in order. FilterCondition.equals compares parents by filter id only, so this
        // does not recurse back into Filter.equals.
        return Objects.equals(mConditions, filter.mConditions);
    }

    @Override
    public int hashCode() {
        // Hashes only the filter id and conditions; the action fields checked in equals are left
        // out, which still keeps equal filters hashing equally.
        return Objects.hash(mFilterId, mConditions);
    }

    public String getDestFolderName(Context context) {
        // Takes the first non-null of: the name MailBoxFolder gives for the destination id, the
        // stored destination name, and the name for folder 0. With no destination id and a stored
        // name "Work", the result is "Work".
        return anyNonNullString(mDestFolder == null ? null : MailBoxFolder.getName(context, mDestFolder), getDestFolderName(), MailBoxFolder.getName(context, 0l));
    }

    private static String anyNonNullString(String... strings) {
        for (String str : strings) {
            if (str != null) {
                return str;
            }
        }
        // Reached only when every candidate is null, so callers always get a non-null string.
        return "";
    }

    public static class UserComparator implements Serializable, Comparator<Filter> {

        private static final long serialVersionUID = 2144162959913006978L;

        @Override
        public int compare(Filter lhs, Filter rhs) {
            // Orders filters by ascending order index; equal indexes return 0 whatever their ids.
            // Implementing Serializable lets a sorted collection built with it be serialized.
            return lhs.getOrderIndex().compareTo(rhs.getOrderIndex());
        }
    }
}
