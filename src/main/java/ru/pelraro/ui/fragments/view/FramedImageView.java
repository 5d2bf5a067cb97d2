/*
 * Adds a frame drawable on top of the round, selectable image drawn by the parent class, stretched
 * to the view's full bounds on every draw.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Round avatar image with a frame drawn around it.
 */
public class FramedImageView extends HighlightedRoundedImageView {

    @Nullable
    private Drawable frameDrawable;

    public FramedImageView(Context context) {
        super(context);
    }

    public FramedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FramedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the view its frame: an empty circle until a border is applied.
     */
    public void init() {
        // An oval GradientDrawable with no colour or stroke set draws nothing visible; callers
        // style it later through getFrameDrawable.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        setFrameDrawable(circle);
    }

    public Drawable getFrameDrawable() {
        // The frame is created lazily, so callers can style it without calling init first; after
        // setFrameDrawable(null), the next get recreates the circle.
        if (frameDrawable == null) {
            init();
        }
        return frameDrawable;
    }

    public void setFrameDrawable(@Nullable Drawable frameDrawable) {
        this.frameDrawable = frameDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameDrawable != null) {
            // The bounds are reset on each draw so the frame follows size changes without a
            // separate hook.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }
}
