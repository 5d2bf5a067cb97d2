/*
 * Shows an image in an ImageView through rounded drawables, cross-fading from the loading bitmap
 * to the result or to the error bitmap. A Boolean view tag under tagKey records whether the view
 * is in the error state. clear and a null result set it true, and a loaded bitmap sets it false.
 * showDrawable reads it, so a view already in the error state keeps showing the error bitmap while
 * a new load is pending. Each view-updating method does nothing once the held view is gone.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ru.pelraro.filemanager.drawable.FileStorage;

public class CrossFadeTarget extends ImageViewTarget {

    private final Bitmap errorBitmap;
    private final Bitmap loadingBitmap;
    private final int tagKey;

    public CrossFadeTarget(ImageView imageView, Bitmap placeholder, Bitmap errorBitmap, int tagKey) {
        super(imageView);
        this.loadingBitmap = placeholder;
        this.errorBitmap = errorBitmap;
        this.tagKey = tagKey;
    }

    @Override
    public void showDrawable(TaskBitmapDrawable drawable) {
        ImageView imageView = this.imageView.get();
        if (imageView != null) {
            if (hasTag(imageView)) {
                ImageWorker.BitmapWorkerTask task = drawable.getBitmapWorkerTask();
                // Keeps the incoming drawable's worker task attached while showing errorBitmap in
                // a RoundDrawable with zero radius and margin; the tag stays true.
                TaskBitmapDrawable taskBitmapDrawable = new TaskBitmapDrawable(imageView.getResources(), errorBitmap, task);
                imageView.setImageDrawable(new RoundDrawable(taskBitmapDrawable, 0, 0));
                imageView.setTag(tagKey, true);
            } else {
                imageView.setImageDrawable(drawable);
                imageView.setTag(tagKey, false);
            }
        }
    }

    @Override
    public void showResult(FileStorage result) {
        ImageView imageView = this.imageView.get();
        if (imageView != null) {
            if (result.getBitmap() == null) {
                clear();
            } else {
                setBitmapWithFade(imageView, result.getBitmap());
                imageView.setTag(tagKey, false);
            }
        }
    }

    @Override
    public void clear() {
        ImageView imageView = this.imageView.get();
        if (imageView != null) {
            setBitmapWithFade(imageView, errorBitmap);
            imageView.setTag(tagKey, true);
        }
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    /**
     * Compares bitmaps with equals. If a transition is on screen and its end bitmap differs, the
     * new bitmap replaces it with no fade and zero radius and margin; if it matches, nothing
     * changes. A RoundDrawable already showing the same non-loading bitmap is rebuilt keeping its
     * radius and margin. Any other RoundDrawable state fades with its radius and margin, and other
     * drawables fade with zero.
     */
    private void setBitmapWithFade(ImageView imageView, Bitmap createBitmap) {
        if (imageView.getDrawable() instanceof RoundTransitionDrawable) {
            RoundTransitionDrawable      drawable = (RoundTransitionDrawable) imageView.getDrawable();
            RoundDrawable drawable2 = drawable.getSecondDrawable();
            if (!drawable2.getBitmap().equals(createBitmap)) {
                imageView.setImageDrawable(new RoundDrawable(createBitmap, 0, 0));
            }
        } else if (imageView.getDrawable() instanceof RoundDrawable) {
            RoundDrawable drawable = (RoundDrawable) imageView.getDrawable();
            float cornerRadius = drawable.getCornerRadius();
            int margin = drawable.getMargin();
            Bitmap currentBitmap = drawable.getBitmap();
            if (!currentBitmap.equals(getLoadingBitmap()) && currentBitmap.equals(createBitmap)) {
                imageView.setImageDrawable(new RoundDrawable(createBitmap, cornerRadius, margin));
            } else {
                startCrossFade(imageView, createBitmap, margin, cornerRadius);
            }
        } else {
            startCrossFade(imageView, createBitmap, 0, 0);
        }
    }

    private void startCrossFade(ImageView imageView, Bitmap bitmap, int margin, float cornerRadius) {
        // The fade always starts from loadingBitmap, not from what the view showed, and runs for
        // 200 ms.
        RoundTransitionDrawable transition = new RoundTransitionDrawable(
                new RoundDrawable(getLoadingBitmap(), cornerRadius, margin),
                new RoundDrawable(bitmap, cornerRadius, margin));
        transition.setCrossFadeEnabled(isCrossFadeEnabled());
        transition.setCornerRadius(cornerRadius);
        transition.setMargin(margin);
        imageView.setImageDrawable(transition);
        transition.startTransition(200);
    }

    private boolean hasTag(ImageView imageView) {
        // A missing tag counts as false; a non-Boolean tag under this key would throw
        // ClassCastException on the cast.
        return imageView.getTag(tagKey) != null && (Boolean) imageView.getTag(tagKey);
    }

    /*
	 * Whether the transition cross-fades the placeholder into the loaded bitmap
	 */
    protected boolean isCrossFadeEnabled() {
        return true;
    }
}
