/*
 * Shows a thumbnail turned by a given angle. setOrientation stores the angle and builds an image
 * matrix from the drawable's size and the view's size; resetState clears the angle and the image
 * before reuse. The matrix is built once per call, so the drawable must be set and the view laid
 * out before setOrientation, or no rotation is applied.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image view of an attachment thumbnail that turns its picture by the picture's EXIF rotation.
 */
public class AutoRotateImageView extends ImageView {

    /**
     * Degrees; 0 means shown as is with fit-centre scaling.
     */
    private int orientation;

    public AutoRotateImageView(Context context) {
        super(context);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Back to an unrotated, empty thumbnail before the row shows another attachment.
     */
    public void resetState() {
        orientation = 0;
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(null);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Turns the picture by the given number of degrees about its centre, scaled to fit the view.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Switches back to fit-centre scaling, which drops any matrix set by an earlier rotation.
        if (orientation == 0) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        Drawable drawable = getDrawable();
        // Before layout, or with no usable drawable, the angle is stored but nothing changes on
        // screen, not even the scale type.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Turning a 400 x 200 picture by 90 about its centre (200, 100) puts it at x 100 to 300
        // and y -100 to 300.
        matrix.postRotate(orientation, width / 2f, height / 2f);
        // Only quarter and three-quarter turns swap width and height; 180 keeps them.
        boolean swapped = orientation % 180 != 0;
        float rotatedWidth = swapped ? height : width;
        float rotatedHeight = swapped ? width : height;
        float scale = Math.min(getWidth() / rotatedWidth, getHeight() / rotatedHeight);
        // In the 400 x 200 case this moves by (-100, 100), bringing the turned picture to x 0 to
        // 200 and y 0 to 400.
        matrix.postTranslate((rotatedWidth - width) / 2f, (rotatedHeight - height) / 2f);
        // In a 300 x 300 view the scale is min(300 / 200, 300 / 400) = 0.75, giving 150 x 300, so
        // the whole picture fits.
        matrix.postScale(scale, scale);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
