/*
 * Keeps the time of the last advertising load, its ttl and segment in one row, and can copy itself
 * so that a cached value can be handed out apart from the stored one.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import ru.pelraro.data.cache.Copyable;

/**
 * When the advertising was last loaded and how long it stays valid, row of advertising_parameters.
 */
@DatabaseTable(tableName = AdvertisingParameters.TABLE_NAME)
public class AdvertisingParameters extends AdvertisingEntity implements Copyable<AdvertisingParameters> {

    private static final long serialVersionUID = 24847461431722220L;

    public static final String TABLE_NAME = "advertising_parameters";

    @DatabaseField(columnName = "last_refresh")
    private long mLastRefresh;
    @DatabaseField(columnName = "ttl")
    private long mTtl;
    @DatabaseField(columnName = "segment")
    private String mSegment;

    public long getLastRefresh() {
        return mLastRefresh;
    }

    public void setLastRefresh(long value) {
        mLastRefresh = value;
    }

    public long getTtl() {
        return mTtl;
    }

    public void setTtl(long value) {
        mTtl = value;
    }

    public String getSegment() {
        return mSegment;
    }

    public void setSegment(String value) {
        mSegment = value;
    }


    @Override
    public AdvertisingParameters copy() {
        // Copies the id and every column, so a changed copy can be saved back over the same row;
        // the segment string is shared, which is harmless since strings are immutable.
        AdvertisingParameters copy = new AdvertisingParameters();
        copy.setId(getId());
        copy.mLastRefresh = mLastRefresh;
        copy.mTtl = mTtl;
        copy.mSegment = mSegment;
        return copy;
    }

    @Override
    public String toString() {
        // Shows only the three columns, not the id.
        return "AdvertisingParameters{lastRefresh=" + mLastRefresh + ", ttl=" + mTtl + ", segment='" + mSegment + "'}";
    }
}
