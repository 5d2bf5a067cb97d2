/*
 * Maps one carousel card of an advertisement to its database row with ORMLite and exposes it as
 * banner info. Loading a card also pulls in its image and provider rows, and its tracking
 * statistics are read as a collection. The card reaches its banner only through its provider, so a
 * card whose provider is unset belongs to no banner. Cards sort by card id.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.logic.content.AdvertisingBannerInfo;

/**
 * One card of a carousel advertisement, row of ads_card.
 */
@DatabaseTable(tableName = AdsCard.TABLE_NAME)
public class AdsCard extends AdvertisingEntity implements Comparable<AdsCard>, AdvertisingBannerInfo {

    private static final long serialVersionUID = 66241711140370091L;

    public static final String TABLE_NAME = "ads_card";

    @DatabaseField(columnName = "card_id")
    private int mCardId;
    @DatabaseField(columnName = "track_link")
    private String mTrackLink;
    @DatabaseField(columnName = "deep_link")
    private String mDeepLink;
    /**
     * foreignAutoRefresh makes ORMLite query the image row when the card is loaded, so the getter
     * returns a filled object rather than one holding only the id.
     */
    @DatabaseField(columnName = "card_images", foreign = true, foreignAutoRefresh = true)
    private AdsCardImage mCardImages;
    @DatabaseField(columnName = "provider", foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;
    /**
     * Eager collection, filled on load from the ads_statistic rows whose card column points at
     * this card; the foreignFieldName must match AdsStatistic.mCard.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "mCard")
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    public int getCardId() {
        return mCardId;
    }

    public void setCardId(int value) {
        mCardId = value;
    }

    public String getTrackLink() {
        return mTrackLink;
    }

    public void setTrackLink(String value) {
        mTrackLink = value;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String value) {
        mDeepLink = value;
    }

    public AdsCardImage getCardImages() {
        return mCardImages;
    }

    public void setCardImages(AdsCardImage value) {
        mCardImages = value;
    }

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    public void setAdsProvider(AdsProvider value) {
        mAdsProvider = value;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    /**
     * A card shows as part of its provider's banner.
     */
    @Override
    public AdvertisingBanner getBanner() {
        // With no provider there is no way to reach a banner, so the null check returns null
        // instead of throwing.
        return mAdsProvider != null ? mAdsProvider.getBanner() : null;
    }

    /**
     * Cards are ordered by their card id.
     */
    @Override
    public int compareTo(AdsCard other) {
        // Integer.compare is used rather than subtraction, so ids of opposite sign that are far
        // apart cannot overflow. The other card must not be null.
        return Integer.compare(mCardId, other.mCardId);
    }

    public void setStatistics(Collection<AdsStatistic> value) {
        mStatistics = value;
    }
}
