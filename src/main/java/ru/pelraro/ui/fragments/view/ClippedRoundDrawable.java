/*
 * Draws a round-cornered bitmap fitted into its bounds with its aspect ratio kept and centered,
 * and clips drawing to that fitted area. Each bounds change sets both the mapping matrix and the
 * clip rectangle, which draw then applies.
 */
package ru.pelraro.ui.fragments.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import ru.pelraro.imageloader.RoundDrawable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag =  "RoundDrawable", logLevel = Level.D)
public class ClippedRoundDrawable extends RoundDrawable {

    private static Matrix matrix = new Matrix();
    private RectF clipRect = new RectF();

    public ClippedRoundDrawable(Bitmap bitmap, float radius) {
        super(bitmap, radius, 0);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        matrix.reset();
        matrix.setRectToRect(new RectF(0,0, getIntrinsicWidth(), getIntrinsicHeight()),
                new RectF(left, top, right, bottom), Matrix.ScaleToFit.CENTER);
        setMatrix(matrix);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        RectF rect = getRect();
        // Repeats the CENTER fit: e.g. rect 200x100 and intrinsic 100x100 give scale 1, dw 50 and
        // dh 0, so the clip covers the middle 100x100.
        float scale = Math.min(rect.width() / (float) getIntrinsicWidth(), rect.height() / (float)getIntrinsicHeight());
        float dw = (rect.width() - scale * getIntrinsicWidth()) / 2.0f;
        float dh = (rect.height() - scale * getIntrinsicHeight()) / 2.0f;

        clipRect = new RectF(rect.left + dw, rect.top + dh, rect.right - dw, rect.bottom - dh);
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(clipRect);
        super.draw(canvas);
        canvas.restore();
    }
}
