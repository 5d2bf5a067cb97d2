/*
 * Persists one on/off push filter per item type as an ORMLite row in the push_filter_group table,
 * and lets it travel between Android components as a Parcel. The id column is generated by the
 * database. The item type column is unique, so the table holds at most one row per type, and state
 * holds the flag. getId and setId forward to the generated-id accessors, so both interfaces read
 * and write the same field. Equality and hashing look only at type and state, so a saved row and
 * an unsaved copy with id -1 compare equal.
 */
package ru.pelraro.logic.pushfilters;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.entities.RawId;

@DatabaseTable(tableName = PushGroupFilterEntity.TABLE_NAME)
public class PushGroupFilterEntity implements BaseColumns, Serializable, RawId<Long>, PushFilter {

    private static final long serialVersionUID = -7301280405338696448L;

    public static final String TABLE_NAME = "push_filter_group";

    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String COL_NAME_STATE = "state";

    /**
     * Content-provider URI and MIME types for this table, in the usual dir and item forms.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group";

    @DatabaseField(columnName = "_id", generatedId = true)
    private long mId;

    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, unique = true)
    private Type mItemType;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    /**
     * ORMLite needs this no-argument constructor to create a row before it fills in the fields. An
     * id of -1 marks an id the database has not yet assigned, and FOLDER with false are only
     * defaults until the row's values are set.
     */
    public PushGroupFilterEntity() {
        this(-1, Type.FOLDER, false);
    }

    public PushGroupFilterEntity(long id, Type itemType, boolean state) {
        mId = id;
        mItemType = itemType;
        mState = state;
    }

    public PushGroupFilterEntity(Type type, boolean state) {
        this(-1, type, state);
    }

    @Override
    public Long getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Long id) {
        mId = id;
    }

    /**
     * Group filters carry no title, so callers always get null here.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public Type getFilterType() {
        return mItemType;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    @Override
    public Long getId() {
        return getGeneratedId();
    }

    @Override
    public void setId(Long id) {
        setGeneratedId(id);
    }

    /**
     * mId is not compared, so entities with the same type and state are equal whatever their ids.
     * hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushGroupFilterEntity that = (PushGroupFilterEntity) o;

        if (mState != that.mState) return false;
        if (mItemType != that.mItemType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as 31 * type hash + (1 or 0), matching the two fields that equals
        // compares.
        int result = mItemType.hashCode();
        result = 31 * result + (mState ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "filterGroup [ id = " + mId + ", itemType = " + mItemType + ", state = " + mState + "]";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel layout is the id as a long, then the type as its ordinal (or -1 for null), then the
     * state as one byte. The Parcel constructor must read the fields in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeInt(this.mItemType == null ? -1 : this.mItemType.ordinal());
        dest.writeByte(this.mState ? (byte) 1 : (byte) 0);
    }

    protected PushGroupFilterEntity(Parcel in) {
        this.mId = in.readLong();
        int tmpMItemType = in.readInt();
        // The ordinal is used as an index into Type.values(), so it is only valid while the enum's
        // declaration order matches the writing side. A value of -1 restores null.
        this.mItemType = tmpMItemType == -1 ? null : Type.values()[tmpMItemType];
        this.mState = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PushGroupFilterEntity> CREATOR = new Parcelable.Creator<PushGroupFilterEntity>() {
        @Override
        public PushGroupFilterEntity createFromParcel(Parcel source) {
            return new PushGroupFilterEntity(source);
        }

        @Override
        public PushGroupFilterEntity[] newArray(int size) {
            return new PushGroupFilterEntity[size];
        }
    };
}
