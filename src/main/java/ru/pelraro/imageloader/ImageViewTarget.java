/*
 * Base for callbacks that show image loading states in an ImageView held only through a
 * WeakReference, so a pending load does not keep the view alive. Subclasses decide how results,
 * drawables, the loading bitmap and clearing appear.
 */
package ru.pelraro.imageloader;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.drawable.FileStorage;

public abstract class ImageViewTarget {

    protected final WeakReference<ImageView> imageView;

    public ImageViewTarget(ImageView imageView) {
        this.imageView = new WeakReference<>(imageView);
    }

    @Nullable
    public ImageView getImageView() {
        // Null once the view has been collected; callers must check before using it.
        return imageView.get();
    }

    public abstract void showResult(FileStorage result);

    public abstract void showDrawable(TaskBitmapDrawable drawable);

    public abstract Bitmap getLoadingBitmap();

    public abstract void clear();

}
