/*
 * Stores one tracking url that is still waiting to be called, together with how many calls have
 * been tried, so the count outlives a restart.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tracking url still to be called, with the calls tried so far; row of advertising_url.
 */
@DatabaseTable(tableName = AdvertisingUrl.TABLE_NAME)
public class AdvertisingUrl extends AdvertisingEntity {

    private static final long serialVersionUID = 7416650266201397L;

    public static final String TABLE_NAME = "advertising_url";

    @DatabaseField(columnName = "url")
    private String mUrl;
    /**
     * Starts at 0 for a new row; nothing here changes it except setAttemptCount.
     */
    @DatabaseField(columnName = "attempt_count")
    private int mAttemptCount;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }

    public void setAttemptCount(int value) {
        mAttemptCount = value;
    }
}
