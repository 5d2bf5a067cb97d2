/*
 * Builds the app's ThumbnailSource: a ContentProviderSource holding the application context rather
 * than the caller's context, plus the optional drawable cache.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.filemanager.GalleryDataSource;

public class ThumbnailSourceFactory {

    public static ThumbnailSource createSource(final Context context,
                                               @Nullable final GalleryDataSource drawableCache) {
        return new ContentProviderSource(context.getApplicationContext(), drawableCache);
    }
}
