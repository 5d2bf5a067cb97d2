/*
 * Maps the placement settings of an advertising content to one row: close timeout, first position,
 * interval, minimum letters, prefetch distance and whether reloading runs in the foreground. It
 * also holds a comma separated list of folder ids, which isFolderAllowed checks a folder against.
 */
package ru.pelraro.data.entities;

import android.text.TextUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * How the banners of an advertising content are placed in the mail list, row of advertising_settings.
 */
@DatabaseTable(tableName = AdvertisingSettingsImpl.TABLE_NAME)
public class AdvertisingSettingsImpl extends AdvertisingEntity implements ru.pelraro.logic.content.AdvertisingSettings {

    private static final long serialVersionUID = 65127639119304976L;

    public static final String TABLE_NAME = "advertising_settings";

    @DatabaseField(columnName = "close_timeout")
    private long mCloseTimeout;
    @DatabaseField(columnName = "first_position")
    private int mFirstPosition;
    @DatabaseField(columnName = "interval")
    private int mInterval;
    @DatabaseField(columnName = "letter_injection_min")
    private int mLetterInjectionMin;
    @DatabaseField(columnName = "prefetch_distance")
    private int mPrefetchDistance;
    @DatabaseField(columnName = "foreground_reload_enabled")
    private boolean mForegroundReloadEnabled;
    /**
     * Starts as an empty string, which means every folder.
     */
    @DatabaseField(columnName = "allowed_folders")
    private String mAllowedFolders = "";

    public long getCloseTimeout() {
        return mCloseTimeout;
    }

    public void setCloseTimeout(long value) {
        mCloseTimeout = value;
    }

    public int getFirstPosition() {
        return mFirstPosition;
    }

    public void setFirstPosition(int value) {
        mFirstPosition = value;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int value) {
        mInterval = value;
    }

    public int getLetterInjectionMin() {
        return mLetterInjectionMin;
    }

    public void setLetterInjectionMin(int value) {
        mLetterInjectionMin = value;
    }

    public int getPrefetchDistance() {
        return mPrefetchDistance;
    }

    public void setPrefetchDistance(int value) {
        mPrefetchDistance = value;
    }

    public boolean isForegroundReloadEnabled() {
        return mForegroundReloadEnabled;
    }

    public void setForegroundReloadEnabled(boolean value) {
        mForegroundReloadEnabled = value;
    }

    public String getAllowedFolders() {
        return mAllowedFolders;
    }

    public void setAllowedFolders(String value) {
        mAllowedFolders = value;
    }


    /**
     * Banners are shown in the folders listed (comma separated), or in every folder when the list
     * is empty.
     */
    public boolean isFolderAllowed(long folderId) {
        // TextUtils.isEmpty also treats null as empty, so a row read without the column allows
        // every folder.
        if (TextUtils.isEmpty(mAllowedFolders)) {
            return true;
        }
        // Each entry is trimmed and compared as text with the decimal folder id; for example "1,
        // 950" allows 950, because " 950" trims to "950", and rejects 2.
        for (String folder : mAllowedFolders.split(",")) {
            // The match is on exact text, so an entry written as "01" does not match folder 1.
            if (folder.trim().equals(String.valueOf(folderId))) {
                return true;
            }
        }
        return false;
    }
}
