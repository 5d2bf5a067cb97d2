/*
 * Holds the three image addresses of an ad card as plain columns of one row, reached from AdsCard
 * through its foreign card_images column.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The image of an ad card in three sizes, row of ads_card_image.
 */
@DatabaseTable(tableName = AdsCardImage.TABLE_NAME)
public class AdsCardImage extends AdvertisingEntity {

    private static final long serialVersionUID = 72711741598080522L;

    public static final String TABLE_NAME = "ads_card_image";

    /**
     * The three sizes are independent strings. Any of them may be null, and nothing here falls
     * back from one size to another.
     */
    @DatabaseField(columnName = "image_small")
    private String mImageSmallSize;
    @DatabaseField(columnName = "image_medium")
    private String mImageMediumSize;
    @DatabaseField(columnName = "image_large")
    private String mImageLargeSize;

    public String getImageSmallSize() {
        return mImageSmallSize;
    }

    public void setImageSmallSize(String value) {
        mImageSmallSize = value;
    }

    public String getImageMediumSize() {
        return mImageMediumSize;
    }

    public void setImageMediumSize(String value) {
        mImageMediumSize = value;
    }

    public String getImageLargeSize() {
        return mImageLargeSize;
    }

    public void setImageLargeSize(String value) {
        mImageLargeSize = value;
    }
}
