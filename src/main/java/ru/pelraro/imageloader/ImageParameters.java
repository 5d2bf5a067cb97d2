/*
 * Describes one image request (a cache key plus optional avatar email, name, size and account)
 * together with its cache state: file path, local flag, expiry date, max age and etag. Account,
 * key and size fix the identity, and the table id used as a database row id comes from that same
 * hash, so equal instances share a row. Only the five-argument constructor marks an instance
 * persistent, which is what allows saving.
 */
package ru.pelraro.imageloader;

import android.support.annotation.Nullable;

import java.util.Date;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageParameters")
public class ImageParameters {
    private static final Log log = Log.getLog(ImageParameters.class);

    /**
     * Final fields form the identity; the mutable ones are cache metadata filled in later by
     * setters and are ignored by equals and hashCode.
     */
    private final String key;
    private String path;
    private boolean persistent = false;
    private final String account;
    private final String avatarName;
    private final String tableId;
    private final int size;
    private String avatarEmail;
    private boolean local;
    private Date expiredDate;
    private long maxAge;
    private String etag;

    /**
     * Order matters here: key, size and account must be assigned before tableId is computed,
     * because hashCode reads them.
     */
    private ImageParameters(String key, String avatarEmail, String avatarName, int size, String account, boolean persistent, String etag, long maxAge) {
        this.key = key;
        this.avatarEmail = avatarEmail;
        this.avatarName = avatarName;
        this.size = size;
        this.account = account;
        // With the no-argument constructor every identity input is null or 0, so both the hash and
        // the table id are "0".
        this.tableId = String.valueOf(hashCode());
        this.etag = etag;
        this.persistent = persistent;
        this.maxAge = maxAge;
        log.d("Created key = " + getTableId() + " ; data = " + toString());
    }

    public ImageParameters() {
        this(null);
    }

    public ImageParameters(String key) {
        this(key, null, null, 0, null, false, null, 0);
    }

    public ImageParameters(String key, int size) {
        this(key, null, null, size, null, false, null, 0);
    }

    public ImageParameters(String key, String avatarEmail, String avatarName, int size, String account) {
        this(key, avatarEmail, avatarName, size, account, true, null, 0);
    }

    public String getKey() {
        return key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public boolean isLocal() {
        return local;
    }

    public String getAvatarEmail() {
        return avatarEmail;
    }

    @Nullable
    public String getAccount() {
        return account;
    }

    public String getEtag() {
        return etag;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public void setExpiredDate (Date date) {
        // Stores a copy so later changes to the caller's Date do not alter this instance; a null
        // date throws NullPointerException.
        expiredDate = new Date(date.getTime());
    }

    public void setMaxAge(long age) {
        maxAge = age;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int hashCode() {

        // Null strings count as 0, so for key "a" (hash 97), no account and size 2 the result is
        // 31*97+2 = 3009.
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + size;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageParameters that = (ImageParameters) o;

        if (size != that.size) {
            return false;
        }
        if (account != null ? !account.equals(that.account) : that.account != null) {
            return false;
        }
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }

        return true;
    }

    public String getTableId() {
        return tableId;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public Date getExpiredDate() {
        return expiredDate != null ? new Date(expiredDate.getTime()) : null;
    }

    public boolean isExpired() {
        return isDateExpired(expiredDate);
    }

    public static boolean isDateExpired(Date expiredDate) {
        // A missing date means never expired; otherwise it is expired once the current time is
        // strictly after it.
        return (expiredDate != null) && new Date().after(expiredDate);
    }

    public int getSize() {
        return size;
    }

    public void setLocal(boolean isLocal) {
        local = isLocal;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getPath() {
        return path;
    }
}
