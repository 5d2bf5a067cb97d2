/*
 * ORMLite entity for the push_filter_item table. Each row is the on/off setting of one item of a
 * filter Type for one account, and is optionally titled. It exposes its generated row id both as
 * the RawId and as the Identifier id. It can be passed as a Parcel, and its content-type strings
 * are the ones observers watch for changes. Equality and hashing cover every field except the row
 * id.
 */
package ru.pelraro.logic.pushfilters;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.data.entities.RawId;

@DatabaseTable(tableName = PushFilterEntity.TABLE_NAME)
public class PushFilterEntity implements BaseColumns, RawId<Long>, PushFilterItem {

    /**
     * Base URI of the mailbox content provider that serves these rows.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content");

    public static final String TABLE_NAME = "push_filter_item";

    public static final String ACCOUNT_INDEX = "push_filter_index";

    /**
     * Directory and single-item MIME types, built from the table name. PushFilterChangedObserver
     * and PushFilterObserver watch them.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content." +  TABLE_NAME;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content." + TABLE_NAME;

    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_STATE = "state";

    private static final long serialVersionUID = 1555694650847932266L;

    @DatabaseField(columnName = _ID, generatedId = true)
    private long _id;

    /**
     * Type, account and the "id" column together form a unique combination. So the same item id
     * may appear once per Type per account: item 5 as SOCIAL and as FOLDER, or for two accounts,
     * gives separate rows.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, uniqueCombo = true)
    private Type mType;

    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccountName;

    /**
     * The column is named "id" and holds the item id; the generated row id lives in the _ID
     * column.
     */
    @DatabaseField(columnName = "id", uniqueCombo = true)
    private long mItemId;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mFilterTitle;


    /**
     * The no-arg constructor that ORMLite uses to create rows. Like the two-argument one, it
     * defaults state to true, with no account and no title.
     */
    public PushFilterEntity() {
        this(-1, Type.SERVICE);
    }

    public PushFilterEntity(long itemId, Type filterType) {
        this(itemId, filterType, null, true, null);
    }

    public PushFilterEntity(long itemId, PushFilter.Type filterType, String account, String title) {
        this(itemId, filterType, account, true, title);
    }

    public PushFilterEntity(long itemId, PushFilter.Type filterType, String account, boolean state) {
        this(itemId, filterType, account, state, null);
    }

    public PushFilterEntity(long itemId, PushFilter.Type filterType, String account, boolean state, String title) {
        mItemId = itemId;
        mType = filterType;
        mAccountName = account;
        mState = state;
        mFilterTitle = title;
    }

    /**
     * Copies every field except the row id, so the copy keeps the default of 0 until
     * setGeneratedId is called.
     */
    public PushFilterEntity(PushFilterEntity pushFilterEntity) {
        mItemId = pushFilterEntity.mItemId;
        mType = pushFilterEntity.mType;
        mAccountName = pushFilterEntity.mAccountName;
        mState = pushFilterEntity.mState;
        mFilterTitle = pushFilterEntity.mFilterTitle;
    }

    @Override
    public Long getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Long newId) {
        _id = newId;
    }

    /**
     * getId and setId are aliases of the generated row id, so the ids the converters return are
     * row ids, not item ids.
     */
    @Override
    public Long getId() {
        return getGeneratedId();
    }

    @Override
    public void setId(Long newId) {
        setGeneratedId(newId);
    }

    @Override
    public String getAccount() {
        return mAccountName;
    }

    @Override
    public Type getFilterType() {
        return mType;
    }


    @Override
    public boolean getState() {
        return mState;
    }

    /**
     * State is part of equals and hashCode, so changing it on an entity held in a hash-based
     * collection will make that entity hard to find there.
     */
    public void setState(boolean state) {
        mState = state;
    }

    @Override
    public String getTitle() {
        return mFilterTitle;
    }

    @Override
    public Long getItemId() {
        return mItemId;
    }

    @Override
    public String toString() {
        return "filter [ id = " + _id + ", itemId = " + mItemId + ", account = " + mAccountName + ", filterType = " + mType + ", state = " + mState + ", title = " + mFilterTitle + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushFilterEntity that = (PushFilterEntity) o;

        if (mItemId != that.mItemId) return false;
        if (mState != that.mState) return false;
        if (mAccountName != null ? !mAccountName.equals(that.mAccountName) : that.mAccountName != null)
            return false;
        if (mType != that.mType) return false;
        return mFilterTitle != null ? mFilterTitle.equals(that.mFilterTitle) : that.mFilterTitle == null;

    }

    @Override
    public int hashCode() {
        int result = (int) (mItemId ^ (mItemId >>> 32));
        result = 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
        result = 31 * result + mType.hashCode();
        result = 31 * result + (mState ? 1 : 0);
        result = 31 * result + (mFilterTitle != null ? mFilterTitle.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: row id, item id, account, type ordinal (-1 for null), state byte, title. The
        // Parcel constructor reads in exactly this order.
        dest.writeLong(_id);
        dest.writeLong(mItemId);
        dest.writeString(mAccountName);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeByte(mState ? (byte) 1 : (byte) 0);
        dest.writeString(mFilterTitle);
    }

    protected PushFilterEntity(Parcel in) {
        this._id = in.readLong();
        this.mItemId = in.readLong();
        this.mAccountName = in.readString();
        int tmpMType = in.readInt();
        // The stored ordinal picks the constant by position in PushFilter.Type.
        this.mType = tmpMType == -1 ? null : PushFilter.Type.values()[tmpMType];
        this.mState = in.readByte() != 0;
        this.mFilterTitle = in.readString();
    }

    public static final Parcelable.Creator<PushFilterEntity> CREATOR = new Parcelable.Creator<PushFilterEntity>() {
        public PushFilterEntity createFromParcel(Parcel source) {
            return new PushFilterEntity(source);
        }

        public PushFilterEntity[] newArray(int size) {
            return new PushFilterEntity[size];
        }
    };
}
