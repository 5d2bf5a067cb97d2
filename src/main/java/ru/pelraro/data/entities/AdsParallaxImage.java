/*
 * Stores one parallax ad image with its pixel size, linked to its provider. Equality and hashing
 * use url, width and height only, so equal images from different rows count as the same.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of a parallax advertisement with its size, row of ads_parallax_image.
 */
@DatabaseTable(tableName = AdsParallaxImage.TABLE_NAME)
public class AdsParallaxImage extends AdvertisingEntity {

    private static final long serialVersionUID = 88211561603274198L;

    public static final String TABLE_NAME = "ads_parallax_image";

    @DatabaseField(columnName = "url")
    private String mUrl;
    @DatabaseField(columnName = "width")
    private int mWidth;
    @DatabaseField(columnName = "height")
    private int mHeight;
    @DatabaseField(columnName = "provider", foreign = true)
    private AdsProvider mAdsProvider;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int value) {
        mWidth = value;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int value) {
        mHeight = value;
    }

    public void setAdsProvider(AdsProvider value) {
        mAdsProvider = value;
    }


    /**
     * The generated id and the provider are left out, so two rows with the same url and size are
     * equal, and a null url equals only another null url.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdsParallaxImage)) {
            return false;
        }
        AdsParallaxImage that = (AdsParallaxImage) o;
        return mWidth == that.mWidth && mHeight == that.mHeight
                && (mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so that equal images hash alike; for example a null
        // url, width 2 and height 3 give 0, then 0*31+2 = 2, then 2*31+3 = 65.
        int result = mUrl != null ? mUrl.hashCode() : 0;
        result = 31 * result + mWidth;
        return 31 * result + mHeight;
    }
}
