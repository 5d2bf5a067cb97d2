// Stand-in for the myTarget ad SDK' NativePromoBanner (not used here): the content of a native ad. None is ever
// served here.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public final class NativePromoBanner {
    private final String title;
    private final String description;
    private final String ctaText;
    private final ImageData icon;
    private final ImageData image;

    NativePromoBanner(String title, String description, String ctaText, ImageData icon, ImageData image) {
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
        this.icon = icon;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getImage() {
        return image;
    }

    public String getSubCategory() {
        return null;
    }

    public float getRating() {
        return 0f;
    }
}
