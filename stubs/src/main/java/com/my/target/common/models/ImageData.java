// Stand-in for the myTarget ad SDK' ImageData (not used here): an image's URL and, once loaded, its bitmap.
package com.my.target.common.models;

import android.graphics.Bitmap;

public final class ImageData {
    private final String url;
    private Bitmap bitmap;

    public ImageData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        // Always null in this stub, which never loads the image; the SDK sets the bitmap once the
        // image is loaded.
        return bitmap;
    }
}
