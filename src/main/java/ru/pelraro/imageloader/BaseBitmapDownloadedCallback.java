/*
 * Shows the stages of an image load in an ImageView that is held weakly. A task drawable is shown
 * as it is. A loaded result is shown only when it carries a bitmap; otherwise an optional
 * placeholder resource is applied. The bitmap returned by getLoadingBitmap is whatever setBitmap
 * last stored. Every display method does nothing once the view has been garbage collected.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseBitmapDowloadedCallback", logLevel = Level.D)
public class BaseBitmapDownloadedCallback extends ImageViewTarget {

    private static final Log log = Log.getLog(BaseBitmapDownloadedCallback.class);

    /**
     * -1 means no placeholder is set; in that case showResult (with no bitmap) and clear leave
     * whatever the view already shows.
     */
    private int placeholderResId = -1;
    private Bitmap bitmap;

    public BaseBitmapDownloadedCallback(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void showDrawable(TaskBitmapDrawable drawable) {
        final ImageView imageView = this.imageView.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void showResult(FileStorage result) {
        final ImageView imageView = this.imageView.get();
        if (imageView != null) {
            // A result without a bitmap is never set on the view, so a failed load shows the
            // placeholder instead of an empty drawable.
            if (result.getBitmap() != null) {
                imageView.setImageDrawable(result);
            } else {
                if (placeholderResId != -1) {
                    imageView.setImageResource(placeholderResId);
                }
            }
        }
    }

    @Override
    public void clear() {
        final ImageView imageView = this.imageView.get();
        if (imageView != null) {
            if (placeholderResId != -1) {
                imageView.setImageResource(placeholderResId);
            }
        }
    }

    @Override
    public Bitmap getLoadingBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }
}
