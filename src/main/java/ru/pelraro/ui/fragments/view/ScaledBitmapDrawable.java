/*
 * Supplies a centered source rectangle of the bitmap sized as the drawable bounds times the factor
 * set by scaleTo, centered about the bitmap's longer side.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import ru.pelraro.uikit.view.CroppedBitmapDrawable;

public class ScaledBitmapDrawable extends CroppedBitmapDrawable {

    private int maxSide;
    private float scale;

    public static ScaledBitmapDrawable create(Context context, Bitmap bitmap) {
        return new ScaledBitmapDrawable(bitmap, context.getResources());
    }

    private ScaledBitmapDrawable(Bitmap bitmap, Resources res) {
        super(bitmap, res);
        maxSide = Math.max(bitmap.getHeight(), bitmap.getWidth());
    }

    @Override
    protected Rect getSourceRect() {
        // E.g. a 1000x800 bitmap after scaleTo(500, 250) has scale 2, and bounds 400x300 give an
        // 800x600 rect at left 100, top 200. Before scaleTo, scale is 0 and the rect is empty.
        final int height = (int) (getBounds().height() * scale );
        final int width = (int) (getBounds().width() * scale );
        final int top = (maxSide - height) / 2;
        final int left = (maxSide - width) / 2;
        return new Rect(left, top, left + width, top + height );
    }

    public ScaledBitmapDrawable scaleTo(int scaledWidth, int scaledHeight) {
        scale = maxSide / (float)Math.max(scaledWidth, scaledHeight);
        return this;
    }
}
