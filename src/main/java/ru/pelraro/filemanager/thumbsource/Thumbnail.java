/*
 * Read-only view of one gallery item as built by ContentProviderSource.
 */
package ru.pelraro.filemanager.thumbsource;

import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.Nullable;

public interface Thumbnail {
    long getId();

    @Nullable
    Point getDimensions();

    Uri getUri();

    int getOrientation();

    String getDisplayName();

    long getDateTaken();

    long getDateModified();

    /**
     * Non-null only for videos in ContentProviderSource; BitmapLoader chooses video handling from
     * it.
     */
    @Nullable
    ThumbnailKey getCacheKey();

    public static interface ThumbnailKey {
        long getKeyValue();
    }
}
