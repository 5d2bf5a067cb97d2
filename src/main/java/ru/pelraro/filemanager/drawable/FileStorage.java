/*
 * A BitmapDrawable that also carries an orientation value given at construction; BitmapPool fills
 * it from the file's EXIF data so the view showing it can turn the image upright.
 */
package ru.pelraro.filemanager.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A loaded image with the EXIF orientation of the file it came from, so the view showing it can
 * rotate it.
 */
public class FileStorage extends BitmapDrawable {

    private final int orientation;

    public FileStorage(Resources resources, Bitmap bitmap, int orientation) {
        super(resources, bitmap);
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
