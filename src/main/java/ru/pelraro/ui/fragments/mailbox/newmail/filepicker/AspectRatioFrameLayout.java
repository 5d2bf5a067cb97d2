/*
 * Frame layout that sizes its width from a target image size while leaving the height spec to the
 * parent. Without a positive target size it measures like a plain FrameLayout. With one, width is
 * fixed at the minimum for narrow targets. Otherwise width is derived from the target's aspect
 * ratio at a height capped by the maximum height, then clamped between the minimum and maximum
 * widths.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.my.mail.R;

public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * The field initializer runs after the superclass constructor, so getContext is already set.
     */
    private final int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_max_width);
    private final int minWidth;
    private final int maxHeight;
    private Point targetSize;


    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minWidth = context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_min_width);
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_max_height);
    }

    public void setTargetSize(Point targetSize) {
        this.targetSize = targetSize;
    }

    private boolean hasTargetSize() {
        return targetSize != null && targetSize.x > 0 && targetSize.y > 0;
    }

    /**
     * Replaces the size only when one is already set and the ratio differs by at least 0.1, and
     * returns true in that case. With no valid size yet, nothing is stored and it returns false,
     * so the first size must come through setTargetSize.
     */
    public boolean updateTargetSize(Point targetSize) {
        if (hasTargetSize()) {
            float thisRatio = targetSize.x / (float) targetSize.y;
            float prevRatio = this.targetSize.x / (float) this.targetSize.y;
            boolean isDiffRatio = !isSameRatio(thisRatio, prevRatio);
            if (isDiffRatio) {
                this.targetSize = targetSize;
                return true;
            }
        }
        return false;
    }

    private boolean isSameRatio(float r1, float r2) {
        // For example, ratios 1.50 and 1.55 count as the same, while 1.5 and 1.7 differ.
        return Math.abs(r1 - r2) < .1d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasTargetSize()) {
            if (targetSize.x < minWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY);
            } else {
                // For example, with minimum width 100, maximum width 300, maximum height 200 and a
                // target of 800x400: height is 200, ratio is 2, width is 400, clamped to 300.
                int height = Math.min(maxHeight, targetSize.y);
                float ratio = targetSize.x / (float) targetSize.y;
                int calculatedNewWidth = (int) (height * ratio);
                int maximumAllowedWidth = Math.min(maxWidth, Math.max(minWidth, calculatedNewWidth));
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumAllowedWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
