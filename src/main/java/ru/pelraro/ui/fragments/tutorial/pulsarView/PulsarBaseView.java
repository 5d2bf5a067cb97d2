/*
 * Holds the shared state of pulsar layers, radius, maximum radius, offsets, progress and alpha,
 * plus a fill paint and a clearing paint. It manages the animators that subclasses create.
 * Subclasses supply createAnimators and the drawing and radius methods of PulsarLayer. setActive
 * starts or stops the animation and notifies the listener only when the state really changes.
 */
package ru.pelraro.ui.fragments.tutorial.pulsarView;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class PulsarBaseView implements PulsarLayer {

    private PulsarListener listener;

    public PulsarListener getListener() {
        return listener;
    }

    @Override
    public void setListener(PulsarListener listener) {
        this.listener = listener;
    }

    private float radius;

    protected final void setRadius(float p0) {
        this.radius = p0;
    }

    protected final float getRadius() {
        return this.radius;
    }

    private float maxRadius;

    protected final void setMaxRadius(float p0) {
        this.maxRadius = p0;
    }

    protected final float getMaxRadius() {
        return this.maxRadius;
    }

    private boolean active;

    protected final boolean isActive() {
        return this.active;
    }

    private float offsetX;

    protected final void setOffsetX(float p0) {
        this.offsetX = p0;
    }

    protected final float getOffsetX() {
        return this.offsetX;
    }

    private float offsetY;

    protected final void setOffsetY(float p0) {
        this.offsetY = p0;
    }

    protected final float getOffsetY() {
        return this.offsetY;
    }

    private float progress;

    protected final void setProgress(float p0) {
        this.progress = p0;
    }

    protected final float getProgress() {
        return this.progress;
    }

    private int alpha;

    protected final void setAlpha(int p0) {
        this.alpha = p0;
    }

    protected final int getAlpha() {
        return this.alpha;
    }

    private Paint fillPaint = setupFillPaint();

    protected final Paint getFillPaint() {
        return this.fillPaint;
    }

    private final Paint clearPaint = setupClearPaint();

    protected final Paint getClearPaint() {
        return this.clearPaint;
    }

    /**
     * Starts as an empty list, so cancelAnimators does nothing before the first start.
     */
    private List<? extends ValueAnimator> animators = CollectionsKt.emptyList();

    public abstract List<ValueAnimator> createAnimators();

    /**
     * Cancels the previous batch before taking a new one, so a restart never leaves two sets
     * running. Nothing here calls start on the new animators.
     */
    @Override
    public void start() {
        cancelAnimators();
        animators = createAnimators();
    }

    /**
     * Calls with the current value return early without notifying. On activation, start runs
     * before the flag is set, so createAnimators still sees isActive as false. On deactivation,
     * progress is zeroed and the animators are cancelled.
     */
    @Override
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        if (active) {
            start();
            this.active = true;
        } else {
            this.active = false;
            progress = 0;
            cancelAnimators();
        }
        PulsarListener listener = getListener();
        if (listener != null) {
            listener.onStateChanged();
        }
    }

    public void cancelAnimators() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
    }

    /**
     * Starts fully transparent, with alpha 0.
     */
    private static Paint setupFillPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(0);
        return paint;
    }

    /**
     * The PorterDuff CLEAR mode makes shapes drawn with this paint erase the pixels they cover to
     * transparent.
     */
    private static Paint setupClearPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        return paint;
    }
}
