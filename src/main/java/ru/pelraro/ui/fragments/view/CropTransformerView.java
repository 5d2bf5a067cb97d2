/*
 * Draws a picture through one shared Matrix beneath a centred square frame with a shaded surround,
 * and lets the user drag, pinch-zoom and rotate the picture. setDrawable and size changes reset
 * the matrix to a centre-crop fit through fitToFrame; touches and rotate then post further
 * transforms on top. getCropArea copies that matrix and shifts it so the frame's top-left becomes
 * the origin, mapping picture coordinates into a square of side getSize().
 */
package ru.pelraro.ui.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture under a square crop frame; the user moves and zooms the picture, and the view
 * reports the transform from the picture to the cropped square.
 */
public class CropTransformerView extends View {

    /**
     * Maps picture coordinates to view coordinates; gestures and rotate add to it with
     * post-operations, so they act in view space.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    @Nullable
    private Drawable drawable;
    private float rotation;
    private float lastX;
    private float lastY;
    /**
     * Stays false until the matrix has been fitted for the current picture; if the view had no
     * size at setDrawable time, onDraw fits it later.
     */
    private boolean matrixSet;

    public CropTransformerView(Context context) {
        this(context, null);
    }

    public CropTransformerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x80000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The bounds are the picture's intrinsic size, so the matrix alone decides where the
        // picture lands; the argument must be non-null.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rotation = 0;
        matrixSet = false;
        fitToFrame();
        invalidate();
    }

    /**
     * Shows the picture again after the view was re-created, fitted anew.
     */
    public void resumeDrawable(Drawable drawable) {
        setDrawable(drawable);
    }

    @Nullable
    public Drawable getDrawable() {
        return drawable;
    }

    public void rotate(float degrees) {
        // The remainder keeps the stored angle within (-360, 360); the matrix itself turns about
        // the view centre, which is also the frame centre.
        rotation = (rotation + degrees) % 360;
        matrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        invalidate();
    }

    /**
     * Side of the crop square in pixels.
     */
    public float getSize() {
        return Math.min(getWidth(), getHeight());
    }

    /**
     * The transform from the picture to the crop square, whose top left is (0, 0).
     */
    public Matrix getCropArea() {
        RectF frame = getFrame();
        Matrix crop = new Matrix(matrix);
        crop.postTranslate(-frame.left, -frame.top);
        return crop;
    }

    private RectF getFrame() {
        float size = getSize();
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        return new RectF(left, top, left + size, top + size);
    }

    private void fitToFrame() {
        // With no picture or no size yet, the matrix is left as it is and matrixSet stays
        // unchanged, so a later onSizeChanged or onDraw does the fit.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF frame = getFrame();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Centre-crop scale: the larger ratio makes the picture cover the whole frame. For a
        // 400×200 picture in a 300×500 view, the frame is 300 px with its top at 100, scale =
        // max(0.75, 1.5) = 1.5, and the resulting 600×300 picture is translated by (-150, 100).
        float scale = Math.max(frame.width() / width, frame.height() / height);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - width * scale / 2f, frame.centerY() - height * scale / 2f);
        if (rotation != 0) {
            matrix.postRotate(rotation, getWidth() / 2f, getHeight() / 2f);
        }
        matrixSet = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; its onScale posts a scale about the pinch
        // focus.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging pans only with one finger and no pinch in progress, so a zoom does not
                // also shift the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the last position switches to the finger that remains
                // (index 1 if index 0 lifted), so the next move does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            if (!matrixSet) {
                fitToFrame();
            }
            canvas.save();
            canvas.concat(matrix);
            drawable.draw(canvas);
            canvas.restore();
        }
        // Four rectangles shade the areas above, below, left and right of the frame, and then the
        // frame outline is stroked over the picture.
        RectF frame = getFrame();
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
