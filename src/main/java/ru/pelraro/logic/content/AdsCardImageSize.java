/*
 * Ties each ad card image variant to a pixel size and to the matching URL getter on AdsCardImage,
 * so a caller picks one constant and reads both values from it.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.AdsCardImage;

public enum AdsCardImageSize {
    LARGE(600) {
        @Override
        public String getImageUrl(@NonNull AdsCardImage adsCardImage) {
            return adsCardImage.getImageLargeSize();
        }
    },
    MEDIUM(300) {
        @Override
        public String getImageUrl(@NonNull AdsCardImage adsCardImage) {
            return adsCardImage.getImageMediumSize();
        }
    },
    SMALL(150) {
        @Override
        public String getImageUrl(@NonNull AdsCardImage adsCardImage) {
            return adsCardImage.getImageSmallSize();
        }
    };

    /**
     * The pixel size per variant is 600 for LARGE, 300 for MEDIUM and 150 for SMALL; each size is
     * half the one before.
     */
    private final int mPixelSize;

    AdsCardImageSize(int pixelSize) {
        mPixelSize = pixelSize;
    }

    public int getPixelSize() {
        return mPixelSize;
    }

    /**
     * Every constant overrides this; adsCardImage must not be null.
     */
    public abstract String getImageUrl(@NonNull AdsCardImage adsCardImage);

}
