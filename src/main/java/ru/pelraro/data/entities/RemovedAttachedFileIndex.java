/*
 * Maps one row of removed_attached_file_indexes through ORMLite: an int index tied by foreign key
 * to a SendMessagePersistParamsImpl row. The copy(), equals and hashCode methods look only at the
 * row id and the index, not at the linked parameters.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.data.cache.Copyable;

@DatabaseTable(tableName = RemovedAttachedFileIndex.TABLE_NAME)
public class RemovedAttachedFileIndex implements BaseColumns, Serializable,
        Copyable<RemovedAttachedFileIndex>, Identifier<Long> {

    public static final String TABLE_NAME = "removed_attached_file_indexes";

    private static final String COL_NAME_INDEX = "index";

    public static final String SEND_PARAMS_ID = "send_params_id";
    public static final String SEND_PARAMS_ID_INDEX = "removed_attached_file_send_params_id_index";

    @DatabaseField(generatedId = true, columnName = "id")
    private long _id;

    @DatabaseField(columnName = COL_NAME_INDEX)
    private int mIndex;

    /**
     * foreign = true stores only the linked object's id in send_params_id. foreignAutoRefresh
     * makes ORMLite load the full object when this row is queried, and indexName puts a named
     * index on that column.
     */
    @DatabaseField(columnName = SEND_PARAMS_ID, foreign = true, foreignAutoRefresh = true,
            indexName = SEND_PARAMS_ID_INDEX)
    private SendMessagePersistParamsImpl mSendMessagePersistParams;

    public RemovedAttachedFileIndex() {
    }

    public RemovedAttachedFileIndex(int index) {
        mIndex = index;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public SendMessagePersistParamsImpl getSendMessagePersistParams() {
        return mSendMessagePersistParams;
    }

    public void setSendMessagePersistParams(SendMessagePersistParamsImpl sendMessagePersistParams) {
        mSendMessagePersistParams = sendMessagePersistParams;
    }

    /**
     * The copy gets the id and the index only; its parameters reference stays null until it is
     * set.
     */
    @Override
    public RemovedAttachedFileIndex copy() {
        RemovedAttachedFileIndex index = new RemovedAttachedFileIndex();
        index._id = _id;
        index.mIndex = mIndex;
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemovedAttachedFileIndex that = (RemovedAttachedFileIndex) o;

        return _id == that._id && mIndex == that.mIndex;

    }

    /**
     * For _id 1 and index 2: 1 XOR (1 >>> 32) is 1, then 31 * 1 + 2 gives 33.
     */
    @Override
    public int hashCode() {
        int result = (int) (_id ^ (_id >>> 32));
        return 31 * result + mIndex;
    }

}
