/*
 * Round account avatar that draws a ring over itself while its account is active. initAvatarView
 * sets up the ring's stroke, width and colour, and the crop scaling; setActive switches the ring
 * and redraws only on a real change; onDraw adds the ring on top of what the rounded image draws.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Round avatar of an account in the account list; the selected account gets a ring around it.
 */
public class AccountImageView extends RoundedImageView {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean active;

    public AccountImageView(Context context) {
        super(context);
    }

    public AccountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Prepares the ring drawn around the selected account's avatar.
     */
    public void initAvatarView() {
        // Must be called before the avatar is shown as active; until then the paint keeps its
        // default fill style and zero stroke width.
        activePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels: 4 pixels at a density of 2.
        activePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        activePaint.setColor(0xFF168DE2);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setActive(boolean active) {
        // Same state means no redraw, so rebinding a list row with its old state does not
        // invalidate the view.
        if (this.active != active) {
            this.active = active;
            invalidate();
        }
    }

    /**
     * The bitmap shown now, if the avatar shows one.
     */
    @Nullable
    public Bitmap getCurrentBitmap() {
        Drawable drawable = getDrawable();
        // Null for an empty avatar or any drawable that is not a bitmap.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active) {
            // Moved in by half the stroke so the whole ring stays inside the view: a 48-pixel view
            // with a 4-pixel stroke gives radius 24 - 2 = 22.
            float radius = Math.min(getWidth(), getHeight()) / 2f - activePaint.getStrokeWidth() / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, activePaint);
        }
    }
}
