/*
 * Passes a possibly null drawable, its thumbnail and the target view back to the caller.
 */
package ru.pelraro.filemanager.loaders;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import ru.pelraro.filemanager.thumbsource.Thumbnail;

public interface ThumbnailCallback<Target> {
    void onThumbnailLoaded(@Nullable BitmapDrawable drawable, Thumbnail thumbnail, Target target);
}
