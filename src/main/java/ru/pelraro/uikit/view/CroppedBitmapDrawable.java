/*
 * Subclasses name the source rectangle; draw scales that part of the bitmap to the bounds with the
 * drawable's paint.
 */
package ru.pelraro.uikit.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws the part of its bitmap that getSourceRect names into its bounds.
 */
public abstract class CroppedBitmapDrawable extends BitmapDrawable {

    public CroppedBitmapDrawable(Bitmap bitmap, Resources res) {
        super(res, bitmap);
    }

    protected abstract Rect getSourceRect();

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // Drawing a recycled bitmap throws, so a recycled or missing bitmap draws nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, getSourceRect(), getBounds(), getPaint());
        }
    }
}
