/*
 * Clips the image to the shape its ViewOutlineProvider reports. Every constructor installs that
 * provider, and the provider reads the roundedCorners flag each time the outline is recomputed.
 * The flag starts false, which gives an oval. applyCornerRadius sets it and asks for the outline
 * again, and nothing sets it back, so the switch is one-way.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Image view whose picture is clipped to a circle, or to a rectangle with rounded corners once
 * applyCornerRadius has been called.
 */
public class RoundedImageView extends ImageView {

    private static final int CORNER_RADIUS_DP = 8;

    private boolean roundedCorners;

    public RoundedImageView(Context context) {
        super(context);
        initClip();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClip();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClip();
    }

    private void initClip() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (roundedCorners) {
                    // Converts dp to pixels: on a density of 3.0 the radius is 8 × 3 = 24 px.
                    float radius = CORNER_RADIUS_DP * view.getResources().getDisplayMetrics().density;
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                } else {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            }
        });
        // The outline alone only shapes the shadow; clipping to it makes the drawn picture follow
        // the same shape.
        setClipToOutline(true);
    }

    public void applyCornerRadius() {
        roundedCorners = true;
        // The provider is queried only on layout or invalidation, so the rounded shape appears
        // only once this asks for a new outline.
        invalidateOutline();
    }
}
