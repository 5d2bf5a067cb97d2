/*
 * Keeps a rotate-and-crop image matrix in step with everything it depends on. Setting the
 * drawable, the scale type, the frame, the orientation or the fallback dimensions each calls
 * updateMatrix. The matrix is built only while the scale type is MATRIX. enableScaling switches to
 * CENTER_CROP, after which updateMatrix returns at once and the platform's crop applies, without
 * rotation.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail image that, once scaling is enabled, crops its picture to fill the view. With the
 * MATRIX scale type it turns the picture by its orientation (degrees, as in the picture's Exif)
 * and crops it to fill the view; the picture's own dimensions stand in while the drawable has no
 * size of its own.
 */
public class ScalingImageView extends ImageView {

    /**
     * Degrees, 0 by default; only 90 and 270 swap width and height for scaling, though any value
     * is passed to the rotation.
     */
    private int orientation;
    @Nullable
    private Point dimensions;

    public ScalingImageView(Context context) {
        super(context);
    }

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableScaling() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        updateMatrix();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setDimensions(@Nullable Point dimensions) {
        this.dimensions = dimensions;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix depends on the new size, so it is rebuilt after the frame has been set.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getScaleType() != ScaleType.MATRIX) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report zero or less; only then do the stored
        // dimensions replace them.
        if ((width <= 0 || height <= 0) && dimensions != null) {
            width = dimensions.x;
            height = dimensions.y;
        }
        // Before the first layout the view is 0×0, so nothing is set yet; setFrame calls back here
        // once a size exists.
        if (viewWidth <= 0 || viewHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        boolean turned = orientation == 90 || orientation == 270;
        float shownWidth = turned ? height : width;
        float shownHeight = turned ? width : height;
        // The larger ratio makes the rotated picture cover the whole view and cuts off the
        // overflow. Example: a 400×300 picture at 90° is shown as 300×400; in a 600×600 view the
        // ratios are 2.0 and 1.5, so scale 2.0 gives 600×800 and crops 100 px top and bottom.
        float scale = Math.max(viewWidth / shownWidth, viewHeight / shownHeight);
        Matrix matrix = new Matrix();
        // The order is needed: centring the picture on the origin first makes the rotation and
        // scale pivot on its middle, and the last step moves that middle to the view's centre.
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(orientation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        setImageMatrix(matrix);
    }
}
