package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Window onto a taller picture: the picture is laid out at the parallax height and moves with the
 * window's position on screen, slower than the list scrolls.
 */
public class ParallaxView extends FrameLayout {

    private int parallaxHeight;
    private final int[] location = new int[2];

    public ParallaxView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ParallaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ParallaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setParallaxHeight(int parallaxHeight) {
        this.parallaxHeight = parallaxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (parallaxHeight > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(parallaxHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        updateOffset();
        super.onDraw(canvas);
    }

    /**
     * Moves the picture by the window's share of the screen height, so it reveals the picture from
     * top to bottom while the window crosses the screen.
     */
    private void updateOffset() {
        int extra = parallaxHeight - getHeight();
        if (parallaxHeight <= 0 || extra <= 0) {
            return;
        }
        getLocationOnScreen(location);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float fraction = Math.max(0f, Math.min(1f, location[1] / (float) Math.max(1, screenHeight - getHeight())));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(-extra * (1f - fraction));
        }
    }
}
