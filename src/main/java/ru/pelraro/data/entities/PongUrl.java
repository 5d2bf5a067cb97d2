/*
 * Maps one row of the pong_url table through ORMLite: a URL string and a retry counter, with a
 * generated row key.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

@DatabaseTable(tableName = PongUrl.TABLE_NAME)
public class PongUrl {

    public static final String TABLE_NAME = "pong_url";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_RETRIES = "retries";

    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    private int mId;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mUrl;

    @DatabaseField(columnName = COL_NAME_RETRIES)
    private int mRetries;

    public PongUrl() {
    }

    /**
     * Delegates to the two-argument constructor with zero retries.
     */
    public PongUrl(String url) {
        this(url, 0);
    }

    public PongUrl(String url, int retries) {
        mUrl = url;
        mRetries = retries;
    }

    public Integer getGeneratedId() {
        return mId;
    }

    public void setGeneratedId(Integer id) {
        mId = id;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The argument is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setRetries(Integer retries) {
        mRetries = retries;
    }

    public Integer getRetries() {
        return mRetries;
    }

    /**
     * Equality and hashing use the URL and retry count but not mId, so two stored rows with the
     * same values compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PongUrl pongUrl = (PongUrl) o;
        return mRetries == pongUrl.mRetries && Objects.equals(mUrl, pongUrl.mUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mUrl, mRetries);
    }

}
