/*
 * Covers the screen with a translucent shade and cuts a clear circle where the avatar of the first
 * letter sits, optionally with a ring around it. bindAvatar derives the circle from the avatar's
 * top-left location and the radius of its size, and onDraw punches the hole. onTouchEvent turns
 * every finished tap into onNext when it lands inside the circle, or onPrevious anywhere else.
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.ui.fragments.tutorial.AvatarParams;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialFragment.TutorialCallback;

/**
 * Dims the screen except for a circle around the avatar of the first letter; a tap on the avatar
 * goes to the next tutorial step, a tap elsewhere back.
 */
public class EditModeTutorialView extends View {

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private TutorialCallback tutorialCallback;
    @Nullable
    private Point center;
    private int radius;
    private boolean highlight;

    public EditModeTutorialView(Context context) {
        this(context, null);
    }

    public EditModeTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0xB3000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        // A software layer gives the view its own bitmap, so the CLEAR drawing in onDraw makes a
        // see-through hole rather than a black disc.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setTutorialCallback(@Nullable TutorialCallback tutorialCallback) {
        this.tutorialCallback = tutorialCallback;
    }

    public void bindAvatar(AvatarParams avatarParams, boolean highlight) {
        this.highlight = highlight;
        radius = avatarParams.getAvatarsSize().getRadius(getContext());
        Point location = avatarParams.getLocation();
        // The location is the avatar's top-left, so the centre is shifted by one radius on each
        // axis. With no location, no hole is drawn and every tap goes back.
        center = location == null ? null : new Point(location.x + radius, location.y + radius);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        if (center != null) {
            Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
            clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
            canvas.drawCircle(center.x, center.y, radius, clear);
            if (highlight) {
                canvas.drawCircle(center.x, center.y, radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tutorialCallback != null) {
            // A tap counts as on the avatar when its distance from the centre is at most the
            // radius; for example, radius 40 at (100, 100) accepts (120, 130), which is about 36
            // px away.
            if (center != null && Math.hypot(event.getX() - center.x, event.getY() - center.y) <= radius) {
                tutorialCallback.onNext();
            } else {
                tutorialCallback.onPrevious();
            }
        }
        // Every event is consumed, so nothing below the overlay receives touches while the
        // tutorial is shown.
        return true;
    }
}
