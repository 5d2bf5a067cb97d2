/*
 * Shows the drawable rotated by a stored angle and scaled so it covers the whole view, cropping
 * any overflow evenly on both sides. The constructors force the MATRIX scale type so that the
 * matrix set here is the one drawn. Each time the frame changes, the matrix is rebuilt from the
 * current drawable, the new bounds and the stored rotation. setRotation only stores the angle, so
 * the angle takes effect at the next frame change.
 */
package ru.pelraro.filemanager.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.pelraro.uikit.view.RecyclingImageView;

public class CropCenterAndRotateImageView extends RecyclingImageView {
    private int rotation;

    public CropCenterAndRotateImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public CropCenterAndRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public CropCenterAndRotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setRotation(int rotation){
        this.rotation = rotation;
    }
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix is built from the bounds passed in, before super.setFrame applies them.
        final Matrix matrix = computeMatrix(l, t, r, b);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

    // Rotates the drawable around its center, then scales and centers it so it fills the view
    private Matrix computeMatrix(int l, int t, int r, int b) {
        final int dwidth = getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
        final int dheight = getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
        // Width and height swap only for odd multiples of 90, e.g. 270 % 180 = 90 and -90 % 180 =
        // -90. Angles such as 45 keep the unrotated size.
        final boolean swap = Math.abs(rotation % 180) == 90;
        final int rwidth = swap ? dheight : dwidth;
        final int rheight = swap ? dwidth : dheight;

        final int vwidth = r - l;
        final int vheight = b - t;

        float scale;
        float dx = 0, dy = 0;

        // Compares aspect ratios by cross-multiplying. For a rotated 400x200 image in a 100x100
        // view, 40000 > 20000, so scale = 100/200 = 0.5 and dx = (100 - 200) * 0.5 = -50, which
        // crops 50 px on each side.
        if (rwidth * vheight > vwidth * rheight) {
            scale = (float) vheight / (float) rheight;
            dx = (vwidth - rwidth * scale) * 0.5f;
        } else {
            scale = (float) vwidth / (float) rwidth;
            dy = (vheight - rheight * scale) * 0.5f;
        }

        Matrix matrix = new Matrix();
        // Rotation pivots on the drawable centre; the rotated bounds are then moved to the origin so
        // the scale and offset above, computed from the rotated dimensions, apply directly.
        matrix.postRotate(rotation, dwidth / 2.0f, dheight / 2.0f);
        matrix.postTranslate((rwidth - dwidth) / 2.0f, (rheight - dheight) / 2.0f);
        matrix.postScale(scale, scale);
        // Adds 0.5 and truncates, so the offset is a whole number of pixels.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        return matrix;
    }

}
