/*
 * A hook that gets the decoded bitmap, possibly null, and the target size, and returns the bitmap
 * to use instead.
 */
package ru.pelraro.filemanager.loaders;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

/**
 * Changes a freshly loaded thumbnail before it is cached and shown.
 */
public interface ThumbnailListener {

    Bitmap transform(@Nullable Bitmap bitmap, int targetWidth, int targetHeight);
}
