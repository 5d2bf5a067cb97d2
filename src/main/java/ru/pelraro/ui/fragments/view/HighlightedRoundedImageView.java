/*
 * Draws a selection overlay on top of the round image from the parent class, driven by two flags.
 * The checked state has a fraction that animates between 0 and 1 over 150 ms; onDraw grows a
 * filled circle with that fraction and adds a tick once the circle is full. The highlight ring
 * shows only while the fraction is 0, so checking hides it. The Checkable methods route through
 * setChecked(boolean, boolean): plain setChecked jumps, while toggle animates.
 */
package ru.pelraro.ui.fragments.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * Round image view that shows a selection state over its picture: a ring while highlighted, a
 * filled circle with a tick while checked.
 */
public class HighlightedRoundedImageView extends RoundedImageView implements Checkable {

    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private boolean highlighted;
    private boolean checked;
    /**
     * 0 means fully unchecked and 1 means fully checked. Drawing reads this value rather than
     * checked, so it lags behind the flag while animating.
     */
    private float checkedFraction;
    private ValueAnimator checkAnimator;

    public HighlightedRoundedImageView(Context context) {
        super(context);
        initPaints();
    }

    public HighlightedRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HighlightedRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        float density = getResources().getDisplayMetrics().density;
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2 * density);
        highlightPaint.setColor(0xFF168DE2);
        checkedPaint.setColor(0xFF168DE2);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setColor(0xFFFFFFFF);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setHighlighted(boolean highlighted) {
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            invalidate();
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setChecked(boolean checked, boolean animated) {
        // Any running animation is cancelled first so that two animators never write
        // checkedFraction at the same time.
        if (checkAnimator != null) {
            checkAnimator.cancel();
            checkAnimator = null;
        }
        boolean changed = this.checked != checked;
        this.checked = checked;
        float target = checked ? 1f : 0f;
        if (animated && changed) {
            // The animation starts from the current fraction, so reversing midway is smooth:
            // unchecking at 0.4 animates from 0.4 to 0 instead of jumping to 1 first.
            checkAnimator = ValueAnimator.ofFloat(checkedFraction, target);
            checkAnimator.setDuration(150);
            checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    checkedFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            checkAnimator.start();
        } else {
            // Without animation, or when the state is unchanged, the fraction snaps to its end
            // value; for example, setChecked(true, true) while already checked just sets 1.
            checkedFraction = target;
            invalidate();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the smaller half-side, so a 100×80 view draws circles of radius 40
        // centred at (50, 40).
        float radius = Math.min(cx, cy);
        if (checkedFraction > 0) {
            canvas.drawCircle(cx, cy, radius * checkedFraction, checkedPaint);
            // The tick appears only when the fill is exactly complete; the animator's last value
            // is the target 1f.
            if (checkedFraction == 1f) {
                tickPath.reset();
                tickPath.moveTo(cx - radius * 0.4f, cy);
                tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.3f);
                tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
                canvas.drawPath(tickPath, tickPaint);
            }
        } else if (highlighted) {
            // The ring is drawn half a stroke inside the radius so its outer edge stays within the
            // view.
            canvas.drawCircle(cx, cy, radius - highlightPaint.getStrokeWidth() / 2, highlightPaint);
        }
    }
}
