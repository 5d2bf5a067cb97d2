/*
 * Maps one ad place of the mail list to its row, along with its placement and closing columns and
 * the providers and statistics that point back at it. Its providers are walked in order:
 * getCurrentProvider and getDelayTimeout read the provider at the mediation position, and
 * moveToNext advances that position until the last provider. The position lives only in memory.
 * Equality rests on the database id.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One advertising place in the mail list, row of advertising_banners; its providers are tried one after
 * another (mediation).
 */
@DatabaseTable(tableName = AdvertisingBanner.TABLE_NAME)
public class AdvertisingBanner extends AdvertisingEntity {

    private static final long serialVersionUID = 96368051431912523L;

    public static final String TABLE_NAME = "advertising_banners";

    /**
     * Auto refresh loads the content row together with the banner, so getBannersContent returns it
     * filled.
     */
    @DatabaseField(columnName = "content", foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;
    @DatabaseField(columnName = "banner_index")
    private int mBannerIndex;
    @DatabaseField(columnName = "close_timestamp")
    private long mCloseTimestamp;
    @DatabaseField(columnName = "can_be_closed")
    private boolean mCanBeClosed;
    @DatabaseField(columnName = "can_be_closed_alt")
    private boolean mCanBeClosedAlt;
    @DatabaseField(columnName = "parallax_places")
    private int mParallaxPlaces;
    @DatabaseField(columnName = "parallax_compat_places")
    private int mParallaxCompatPlaces;
    @DatabaseField(columnName = "segment")
    private String mSegment;
    /**
     * Defaults to an empty string rather than null for banners built in code.
     */
    @DatabaseField(columnName = "sender_validator")
    private String mSenderValidator = "";
    /**
     * Both eager collections are filled on load from rows whose mBanner column points at this
     * banner; their iteration order is what sets the mediation order.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mBanner")
    private Collection<AdsProvider> mAdsProviders = new ArrayList<>();
    @ForeignCollectionField(eager = true, foreignFieldName = "mBanner")
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();
    /**
     * Transient and not a database field, so it starts at 0 for every loaded or deserialized
     * banner. Only moveToNext changes it, and it only moves forward.
     */
    private transient int mCurrentMediationPosition;

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent value) {
        mBannersContent = value;
    }

    public int getBannerIndex() {
        return mBannerIndex;
    }

    public void setBannerIndex(int value) {
        mBannerIndex = value;
    }

    public long getCloseTimestamp() {
        return mCloseTimestamp;
    }

    public void setCloseTimestamp(long value) {
        mCloseTimestamp = value;
    }

    public boolean canBeClosed() {
        return mCanBeClosed;
    }

    public void setCanBeClosed(boolean value) {
        mCanBeClosed = value;
    }

    public boolean canBeClosedAlt() {
        return mCanBeClosedAlt;
    }

    public void setCanBeClosedAlt(boolean value) {
        mCanBeClosedAlt = value;
    }

    public int getParallaxPlaces() {
        return mParallaxPlaces;
    }

    public void setParallaxPlaces(int value) {
        mParallaxPlaces = value;
    }

    public int getParallaxCompatPlaces() {
        return mParallaxCompatPlaces;
    }

    public void setParallaxCompatPlaces(int value) {
        mParallaxCompatPlaces = value;
    }

    public String getSegment() {
        return mSegment;
    }

    public void setSegment(String value) {
        mSegment = value;
    }

    public String getSenderValidator() {
        return mSenderValidator;
    }

    public void setSenderValidator(String value) {
        mSenderValidator = value;
    }

    public Collection<AdsProvider> getAdsProviders() {
        return mAdsProviders;
    }

    public void setAdsProviders(Collection<AdsProvider> value) {
        mAdsProviders = value;
    }

    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> value) {
        mStatistics = value;
    }

    public int getCurrentMediationPosition() {
        return mCurrentMediationPosition;
    }


    /**
     * The provider whose ad is shown now; the banner goes through its providers in order.
     */
    public AdsProvider getCurrentProvider() {
        // Copies the collection to index into it, since a Collection has no get; an empty provider
        // list, or a position past the end, gives null.
        List<AdsProvider> providers = new ArrayList<>(mAdsProviders);
        return mCurrentMediationPosition < providers.size() ? providers.get(mCurrentMediationPosition) : null;
    }

    /**
     * How long the current provider's ad waits before it is given up.
     */
    public int getDelayTimeout() {
        AdsProvider provider = getCurrentProvider();
        // With no current provider the timeout is 0.
        return provider == null ? 0 : provider.getDelayTimeout();
    }

    /**
     * Passes to the next provider; false when there is none left.
     */
    public boolean moveToNext() {
        // Stops at the last provider; with three providers the position goes 0, 1, 2 and then each
        // further call returns false and leaves it at 2.
        if (mCurrentMediationPosition + 1 < mAdsProviders.size()) {
            mCurrentMediationPosition++;
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // A banner with id 0 equals only itself; otherwise equal ids mean equal banners, whatever
        // the other columns hold.
        return this == o || (o instanceof AdvertisingBanner && getId() != 0 && getId().equals(((AdvertisingBanner) o).getId()));
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal banners share an id.
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "AdvertisingBanner{id=" + getId() + ", index=" + mBannerIndex + ", providers=" + mAdsProviders.size() + '}';
    }
}
