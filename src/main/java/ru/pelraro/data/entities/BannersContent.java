/*
 * Stores one banner advertising block for an ad location as an ORMLite row: a settings reference,
 * a required location, eagerly loaded child collections (banners, statistics, whitelist, mail
 * categories), a display frequency and a sender regex. Equality and hashing use only location,
 * frequency and sender regex, so two blocks with different banners or statistics are equal.
 * Natural ordering uses only the location's type and puts a missing location or type first.
 * mapFrom copies just the location between instances.
 */
package ru.pelraro.data.entities;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.util.log.Log;

/**
 * Each instance is one row of TABLE_NAME, and its location column is indexed under LOCATION_INDEX.
 */
@DatabaseTable(tableName = BannersContent.TABLE_NAME)
public class BannersContent implements Comparable<BannersContent>, AdvertisingContent<BannersContent> {

    private static final long serialVersionUID = -6749539232476043866L;

    private static final Log LOG = Log.getLog(BannersContent.class);

    public static final String COL_NAME_LOCATION = "location";
    public static final String COL_NAME_STATISTIC = "statistics";
    public static final String COL_NAME_BANNERS = "banners";
    public static final String COL_NAME_SETTINGS = "settings";
    public static final String COL_NAME_WHITELIST = "whitelist";
    public static final String COL_NAME_FREQUENCY = "frequency";
    public static final String COL_NAME_MAIL_CATEGORIES = "mail_categories";
    public static final String COL_NAME_SENDER_REGEX = "sender_regex";

    public static final String TABLE_NAME = "advertising_content";
    public static final String LOCATION_INDEX = "banners_content_location_index";

    /**
     * Initial value of mSenderRegex for new instances; read as a regular expression it matches any
     * text, including the empty string.
     */
    private static final String DEFAULT_SENDER_REGEX = ".*";

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced settings row, joined on its "id"
     * column, whenever this row is read.
     */
    @DatabaseField(columnName = COL_NAME_SETTINGS, foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
    private AdvertisingSettingsImpl mAdvertisingSettings;

    /**
     * Eager foreign collections are filled with child rows when the entity is queried; a newly
     * constructed instance holds these empty lists until they are set or loaded.
     */
    @ForeignCollectionField(eager = true, columnName = COL_NAME_STATISTIC)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    @ForeignCollectionField(eager = true, columnName = COL_NAME_BANNERS)
    private Collection<AdvertisingBanner> mAdvertisingBanners = new ArrayList<>();

    /**
     * The column is declared non-null, so a location must be set before the row is stored, even
     * though compareTo tolerates a null one.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LOCATION, foreign = true, foreignAutoRefresh = true, indexName = LOCATION_INDEX)
    private AdLocation mLocation;

    @ForeignCollectionField(eager = true, columnName = COL_NAME_WHITELIST)
    private Collection<AdsWhitelistEntity> mWhitelist = new ArrayList<>();

    @ForeignCollectionField(eager = true, columnName = COL_NAME_MAIL_CATEGORIES)
    private Collection<AdsMailCategoryEntity> mMailCategories = new ArrayList<>();

    /**
     * Stays 0 until setFrequency is called or the row is loaded.
     */
    @DatabaseField(columnName = COL_NAME_FREQUENCY)
    private int mFrequency;

    @DatabaseField(columnName = COL_NAME_SENDER_REGEX)
    private String mSenderRegex = DEFAULT_SENDER_REGEX;

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public AdvertisingSettingsImpl getSettings() {
        return mAdvertisingSettings;
    }

    public void setAdvertisingSettings(AdvertisingSettingsImpl advertisingSettings) {
        mAdvertisingSettings = advertisingSettings;
    }

    public Collection<AdvertisingBanner> getBanners() {
        return mAdvertisingBanners;
    }

    public void setAdvertisingBanners(Collection<AdvertisingBanner> advertisingBanners) {
        mAdvertisingBanners = advertisingBanners;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.BANNERS;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> mStatistics) {
        this.mStatistics = mStatistics;
    }

    @Override
    public AdLocation getLocation() {
        return mLocation;
    }

    /**
     * The annotation is only a hint: nothing here rejects null, and a null location cannot be
     * stored because of the column constraint.
     */
    public void setLocation(@NonNull AdLocation location) {
        mLocation = location;
    }

    public Collection<AdsWhitelistEntity> getWhitelist() {
        return mWhitelist;
    }

    public void setWhitelist(Collection<AdsWhitelistEntity> whitelist) {
        mWhitelist = whitelist;
    }

    public Collection<AdsMailCategoryEntity> getMailCategories() {
        return mMailCategories;
    }

    public void setMailCategories(Collection<AdsMailCategoryEntity> mailCategories) {
        mMailCategories = mailCategories;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setSenderRegex(String senderRegex) {
        mSenderRegex = senderRegex;
    }

    public String getSenderRegex() {
        return mSenderRegex;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a block without
            // settings gives JSON with no settings entry.
            jsonObject.put(BannersContent.COL_NAME_SETTINGS, getSettings());
            if (getBanners() != null) {
                // The array is built by parsing the text of Arrays.toString, so each banner's
                // toString must be valid JSON; two banners printing {"id":1} and {"id":2} become
                // "[{"id":1}, {"id":2}]", which parses, while plain text throws JSONException.
                jsonObject.put(BannersContent.COL_NAME_BANNERS, new JSONArray(Arrays.toString(getBanners().toArray())));
            }
        } catch (JSONException e) {
            LOG.d("invalid content", e);
            // Falls back to Object.toString (class name and hash) so logging never fails on bad
            // banner text.
            return super.toString();
        }
        return jsonObject.toString();
    }

    @Override
    public int compareTo(@NonNull BannersContent other) {
        AdLocation.Type firstType = null;
        if (mLocation != null) {
            firstType = mLocation.getType();
        }
        AdLocation.Type secondType = null;
        if (other.mLocation != null) {
            secondType = other.mLocation.getType();
        }
        // Null types sort first: both null gives 0, only this one null gives -1, only the other
        // null gives 1. This ordering ignores frequency and regex, so it can return 0 for blocks
        // that equals calls unequal.
        if (firstType == null) {
            return secondType == null ? 0 : -1;
        }
        return secondType == null ? 1 : firstType.compareTo(secondType);
    }

    @Override
    public void mapFrom(BannersContent from, BannersContent to) {
        // Only the location reference is copied onto the target; its banners, settings, frequency,
        // regex and id stay as they were, and the receiver itself is not used.
        to.mLocation = from.mLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BannersContent content = (BannersContent) o;

        if (mFrequency != content.mFrequency) return false;
        if (!Objects.equals(mLocation, content.mLocation)) return false;
        // A null regex equals only another null regex.
        return (mSenderRegex != null) ? mSenderRegex.equals(content.mSenderRegex) : content.mSenderRegex == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so equal blocks hash equally; a location hash of 7,
        // frequency 3 and null regex give (7*31+3)*31+0 = 6820.
        int result = (mLocation != null) ? mLocation.hashCode() : 0;
        result = 31 * result + mFrequency;
        result = 31 * result + ((mSenderRegex != null) ? mSenderRegex.hashCode() : 0);
        return result;
    }
}
