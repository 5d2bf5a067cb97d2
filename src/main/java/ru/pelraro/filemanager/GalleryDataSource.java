/*
 * The contract the gallery hands to ContentProviderSource: a keyed store of decoded thumbnail
 * drawables, a source of reusable bitmaps for decoding, and a cache size.
 */
package ru.pelraro.filemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Where the gallery keeps the thumbnails it has decoded, and a bitmap it may decode into again.
 */
public interface GalleryDataSource {

    BitmapDrawable getBitmapDrawable(Object key);

    void putBitmapDrawable(Object key, BitmapDrawable bitmapDrawable);

    /**
     * A bitmap that a decode with these options may reuse, or null when there is none.
     */
    Bitmap decodeBitmap(BitmapFactory.Options options);

    int getCacheSize();
}
