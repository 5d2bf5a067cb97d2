/*
 * Draws a bitmap clipped to a rounded rectangle inset by a margin. A BitmapShader with CLAMP
 * paints the bitmap, so areas past its edges repeat the edge pixels, and an optional matrix
 * positions the image. It can wrap a TaskBitmapDrawable to expose the worker task still loading
 * the image, or a RecyclingBitmapDrawable to forward displayed and cached state. Its ConstantState
 * produces a plain copy with the same bitmap, radius and margin.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import ru.pelraro.uikit.view.RecyclableDrawable;
import ru.pelraro.uikit.view.RecyclingBitmapDrawable;

public class RoundDrawable extends Drawable implements BitmapWorkerTaskProvider, RecyclableDrawable {

    private static final boolean USE_VIGNETTE = false;

    /**
     * Drawing area, recomputed only in onBoundsChange.
     */
    private final RectF mRect = new RectF();
    /**
     * Copy of the last matrix given to setMatrix; changing it has no effect on the shader.
     */
    private final Matrix mMatrix = new Matrix();

    private float mCornerRadius;

    private final BitmapShader mBitmapShader;
    private final Bitmap mBitmap;
    private final Paint mPaint;

    private final int mWidth;
    private final int mHeight;

    /**
     * At most one of these two is non-null, depending on which public constructor ran.
     */
    private final RecyclingBitmapDrawable mWrappedRecycleDrawable;
    private final TaskBitmapDrawable mWrappedAsyncDrawable;

    private int mMargin;

    private final RoundConstantState mConstantState;

    /**
     * bitmap must be non-null, since both the shader and getWidth use it; the TaskBitmapDrawable
     * constructor without a bitmap leads here with null.
     */
    private RoundDrawable(Bitmap bitmap, float cornerRadius, int margin, TaskBitmapDrawable wrappedAsyncDrawable,
                          RecyclingBitmapDrawable wrappedRecycleDrawable) {
        mCornerRadius = cornerRadius;
        // Without a local matrix, bitmap pixel (0,0) sits at the canvas origin, not at the
        // rectangle's corner, so the margin crops the image rather than shifting it.
        mBitmapShader = new BitmapShader (bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmap = bitmap;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setShader(mBitmapShader);

        mMargin = margin;

        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mWrappedAsyncDrawable = wrappedAsyncDrawable;
        mWrappedRecycleDrawable = wrappedRecycleDrawable;
        mConstantState = new RoundConstantState();
    }

    public RoundDrawable(Bitmap bitmap, float cornerRadius, int margin) {
        this(bitmap, cornerRadius, margin, null, null);
    }

    public RoundDrawable(RecyclingBitmapDrawable wrappedRecycleDrawable, float cornerRadius, int margin) {
        this(wrappedRecycleDrawable.getBitmap(), cornerRadius, margin, null, wrappedRecycleDrawable);
    }

    public RoundDrawable(TaskBitmapDrawable wrappedAsyncDrawable, float cornerRadius, int margin) {
        this(wrappedAsyncDrawable.getBitmap(), cornerRadius, margin, wrappedAsyncDrawable, null);
    }

    /**
     * Null when no TaskBitmapDrawable is wrapped, or when its weakly held task has been collected.
     */
    @Override
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        return mWrappedAsyncDrawable == null ? null : mWrappedAsyncDrawable.getBitmapWorkerTask();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Example: bounds 0,0,100,100 with margin 4 give a rectangle 4,4,96,96. A margin over half
        // the width leaves an inverted rectangle.
        mRect.set(bounds.left + mMargin,
                bounds.top + mMargin,
                bounds.right - mMargin,
                bounds.bottom - mMargin );
    }

    @Override
    public void draw(Canvas canvas) {
        // A corner radius of 0 draws a plain rectangle.
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
    }

    /**
     * Does not invalidate, so the new matrix shows at the next redraw.
     */
    public void setMatrix(Matrix matrix){
        mMatrix.set(matrix);
        mBitmapShader.setLocalMatrix(matrix);
    }

    public Matrix getMatrix(){
		return mMatrix;
	}

    @Override
    public int getOpacity() {
        // Rounded corners and the margin leave transparent pixels, so the drawable is never
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    /**
     * Comes from the bitmap alone; the margin and bounds do not change it.
     */
    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    public int getMargin() {
        return mMargin;
    }

    /**
     * Neither updates mRect nor invalidates: a new margin applies only after the next bounds
     * change.
     */
    public void setMargin(int margin) {
        mMargin = margin;
    }

    /**
     * Forwarded only to a wrapped RecyclingBitmapDrawable; otherwise these calls do nothing.
     */
    @Override
    public void setIsDisplayed(boolean isDisplayed) {
        if (mWrappedRecycleDrawable != null) {
            mWrappedRecycleDrawable.setIsDisplayed(isDisplayed);
        }
    }

    @Override
    public void setIsCached(boolean isCached) {
        if (mWrappedRecycleDrawable != null) {
            mWrappedRecycleDrawable.setIsCached(isCached);
        }
    }

    @Override
    public boolean canBeReused() {
        if (mWrappedRecycleDrawable != null) {
            mWrappedRecycleDrawable.canBeReused();
        }
        return false;
    }

    public RectF getRect() {
        return mRect;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public ConstantState getConstantState() {
        return mConstantState;
    }

    private class RoundConstantState extends ConstantState {
        @Override
        public Drawable newDrawable() {
            // The copy has no wrapped drawable and no matrix, so it exposes no worker task and
            // does not forward recycling state.
            return new RoundDrawable(mBitmap, getCornerRadius(), mMargin);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
