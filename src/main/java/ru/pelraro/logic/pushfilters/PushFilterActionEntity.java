/*
 * ORMLite entity for the filter_action table. Each row records one action of a given type on a
 * filter item, together with the item's state before the action. It can be passed as a Parcel or a
 * Serializable, and its equality is based on the action's content rather than on its database row.
 */
package ru.pelraro.logic.pushfilters;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.entities.RawId;

@DatabaseTable(tableName = "filter_action")
public class PushFilterActionEntity implements Parcelable, BaseColumns, Serializable, RawId<Long>, PushFilterAction {

    private static final long serialVersionUID = 2084797404482491723L;

    public static final String TABLE_NAME = "filter_action";
    public static final String ID_INDEX = "push_filter_action_index";

    public static final String COL_NAME_ITEM_ID = "item_id";
    public static final String COL_NAME_ACTION_TYPE = "action_type";
    public static final String COL_NAME_PREVIOUS_STATE = "previous_state";

    /**
     * Generated by the database on insert; until then it holds the -1 that the constructors pass
     * in.
     */
    @DatabaseField(columnName = _ID, generatedId = true, uniqueCombo = true)
    private long mId;

    /**
     * Indexed so that actions can be looked up by item.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_ID, indexName = ID_INDEX)
    private long mItemId;

    @DatabaseField(columnName = COL_NAME_ACTION_TYPE)
    private Type mType;

    @DatabaseField(columnName = COL_NAME_PREVIOUS_STATE)
    private boolean mPreviousState;

    /**
     * A no-arg constructor is needed for ORMLite to create rows. The values -1, ITEM_CLICK and
     * false are only placeholders until the fields are filled.
     */
    public PushFilterActionEntity() {
        this(-1, -1, Type.ITEM_CLICK, false);
    }

    public PushFilterActionEntity(long filterId, long itemId, Type actionType, boolean previousState) {
        mId = filterId;
        mItemId = itemId;
        mType = actionType;
        mPreviousState = previousState;
    }

    public PushFilterActionEntity(long itemId, Type actionType, boolean previousState) {
        this(-1, itemId, actionType, previousState);
    }

    @Override
    public Long getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Long newId) {
        this.mId = newId;
    }

    @Override
    public boolean getPreviousState() {
        return mPreviousState;
    }

    @Override
    public long getItemId() {
        return mItemId;
    }

    @Override
    public Type getType() {
        return mType;
    }

    /**
     * The row id is left out on purpose, so an unsaved action and its stored copy with the same
     * item, type and previous state count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushFilterActionEntity that = (PushFilterActionEntity) o;

        if (mItemId != that.mItemId) return false;
        if (mPreviousState != that.mPreviousState) return false;
        return mType == that.mType;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping the two consistent. The long item id is
        // folded into an int by XOR-ing its high and low halves.
        int result = (int) (mItemId ^ (mItemId >>> 32));
        result = 31 * result + mType.hashCode();
        result = 31 * result + (mPreviousState ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "filterAction [ id = " + mId + ", itemId = " + mItemId + ", actionType = " + mType + ", previousState = " + mPreviousState + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, item id, type ordinal (-1 for null), previous state as one byte. The Parcel
        // constructor must read in this same order.
        dest.writeLong(mId);
        dest.writeLong(mItemId);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeByte(mPreviousState ? (byte) 1 : (byte) 0);
    }

    protected PushFilterActionEntity(Parcel in) {
        this.mId = in.readLong();
        this.mItemId = in.readLong();
        int tmpMType = in.readInt();
        // The ordinal is turned back into a constant by position, so both ends must share the same
        // enum order.
        this.mType = tmpMType == -1 ? null : Type.values()[tmpMType];
        this.mPreviousState = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PushFilterActionEntity> CREATOR = new Parcelable.Creator<PushFilterActionEntity>() {
        public PushFilterActionEntity createFromParcel(Parcel source) {
            return new PushFilterActionEntity(source);
        }

        public PushFilterActionEntity[] newArray(int size) {
            return new PushFilterActionEntity[size];
        }
    };
}
