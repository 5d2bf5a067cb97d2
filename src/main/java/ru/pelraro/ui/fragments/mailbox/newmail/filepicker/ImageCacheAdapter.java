/*
 * Adapts a gallery data source: cache keys of any type are turned into ImageParameters built from
 * their string form before they reach the wrapped source. Decoding and cache size pass straight
 * through.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.imageloader.ImageParameters;

class ImageCacheAdapter implements GalleryDataSource {
    private final GalleryDataSource delegate;

    ImageCacheAdapter(GalleryDataSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public BitmapDrawable getBitmapDrawable(Object key) {
        // A null key throws NullPointerException here, and keys whose strings are equal give
        // parameters built from the same text.
        ImageParameters params = new ImageParameters(key.toString());
        return delegate.getBitmapDrawable(params);
    }

    @Override
    public void putBitmapDrawable(Object key, BitmapDrawable bitmapDrawable) {
        ImageParameters params = new ImageParameters(key.toString());
        delegate.putBitmapDrawable(params, bitmapDrawable);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
        return delegate.decodeBitmap(options);
    }

    @Override
    public int getCacheSize() {
        return delegate.getCacheSize();
    }
}
