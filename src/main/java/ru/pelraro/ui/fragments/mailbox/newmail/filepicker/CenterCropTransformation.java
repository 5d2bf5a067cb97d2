/*
 * Crops a bitmap to the target size along at most one axis, keeping the centred part, for use as a
 * thumbnail transform.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import ru.pelraro.filemanager.loaders.ThumbnailListener;

public class CenterCropTransformation implements ThumbnailListener {

    @Override
    public Bitmap transform(@Nullable Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap != null) {
            // Width is checked first, and when it is over the target only the width is cut while
            // the full height stays: 300x200 with target 100x100 gives left 100 and a 100x200
            // result.
            if (bitmap.getWidth() > targetWidth) {
                int left = (bitmap.getWidth() - targetWidth) / 2;
                return Bitmap.createBitmap(bitmap, left, 0, targetWidth, bitmap.getHeight());
            } else if (bitmap.getHeight() > targetHeight) {
                int top = (bitmap.getHeight() - targetHeight) / 2;
                return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), targetHeight);
            }
        }
        // A null bitmap, or one no larger than the target, comes back unchanged.
        return bitmap;
    }
}
