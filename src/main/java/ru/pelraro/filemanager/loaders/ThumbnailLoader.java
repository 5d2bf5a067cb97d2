/*
 * Contract for loading a thumbnail into a view asynchronously within a size limit. It has optional
 * listeners for a data cache and for load events, and returns the result through a
 * ThumbnailCallback.
 */
package ru.pelraro.filemanager.loaders;

import android.support.annotation.Nullable;
import android.view.View;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.filemanager.thumbsource.Thumbnail;

public interface ThumbnailLoader {
    void setDataListener(@Nullable GalleryDataSource dataListener);

    void setEventListener(@Nullable ThumbnailListener eventListener);

    <Target extends View> void loadThumbnail(
            Thumbnail param,
            Target view,
            int reqWidth,
            int reqHeight,
            ThumbnailCallback<Target> callback,
            long maxSize);
}
