/*
 * Exposes cache figures for the image loader as a SizedEntry: the size comes from the data
 * manager's content cache, and the timestamp slot is filled from the image loader repository. Both
 * values are read from the application on each call, not stored.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.SizedEntry;
import ru.pelraro.utils.Locator;

public class ImageCacheInfo implements SizedEntry {

    private final MailApplication application;

    public ImageCacheInfo(Context context) {
        // The application context must be a MailApplication, or this cast throws
        // ClassCastException.
        application = (MailApplication) context.getApplicationContext();
    }

    public static SizedEntry create(Context context) {
        return new ImageCacheInfo(context);
    }

    @Override
    public int getSize() {
        // Read on each call, so the value follows the cache as it changes.
        return application.getDataManager().getContentCache().sizeAll();
    }

    @Override
    public long getTimestamp() {
        return Locator.from(application).locate(ImageLoaderRepository.class).getCacheSize();
    }
}
