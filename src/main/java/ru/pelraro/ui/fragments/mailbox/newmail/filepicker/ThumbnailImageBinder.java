/*
 * Puts a loaded thumbnail bitmap into a list cell and resizes the cell's frame to the image's
 * aspect ratio. When the bitmap is missing it shows a tinted broken-image icon instead. The cell
 * holder is held weakly, so a result that arrives after the holder is collected is dropped. The
 * rotation reported by the image view decides whether width and height are swapped. The frame
 * width is then computed and clamped between the two bounds passed in.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.loaders.ThumbnailCallback;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.ui.fragments.view.ScalingImageView;

public class ThumbnailImageBinder implements ThumbnailCallback<ScalingImageView> {

    /**
     * In applyAspectSize, maxWidth is the lower clamp and maxHeight the upper clamp on the frame
     * width.
     */
    private final int maxWidth;
    private final int maxHeight;
    private WeakReference<ThumbnailAdapter.ThumbnailViewHolder> viewRef;

    public ThumbnailImageBinder(ThumbnailAdapter.ThumbnailViewHolder viewRef, int maxWidth, int maxHeight) {
        this.viewRef = new WeakReference<>(viewRef);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public void onThumbnailLoaded(@NonNull BitmapDrawable bitmapDrawable,
                         Thumbnail source, ScalingImageView target) {
        final ThumbnailAdapter.ThumbnailViewHolder holder = viewRef.get();

        if (holder != null) {

            // A drawable with no bitmap counts as a failed load.
            if (bitmapDrawable.getBitmap() != null) {
                holder.getThumbnailImage()
                        .setScaleType(ImageView.ScaleType.MATRIX);
                holder.getThumbnailImage()
                        .setImageDrawable(bitmapDrawable);

                AspectRatioFrameLayout aspectRatio = holder.getAspectLayout();
                Point imageSize = getOrientedSize(bitmapDrawable.getBitmap(), holder.getThumbnailImage().getOrientation());
                if (aspectRatio.updateTargetSize(imageSize)) {
                    // Resizes only when the target size changed; width and height here are the
                    // oriented image size.
                    applyAspectSize(aspectRatio, imageSize.x, imageSize.y);
                }
            } else {
                showBrokenImage(holder);
            }
        }
    }

    /**
     * Nothing changes if the drawable resource can't be resolved. CENTER_INSIDE shrinks the icon
     * to fit the cell but never enlarges it.
     */
    private void showBrokenImage(@NonNull ThumbnailAdapter.ThumbnailViewHolder holder) {
        Context context = holder.getAspectLayout().getContext();
        Drawable brokenImage = context.getDrawable(R.drawable.browser_broken_image);
        if (brokenImage != null) {
            brokenImage.setTint(ContextCompat.getColor(context, R.color.white));
            holder.getThumbnailImage().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.getThumbnailImage()
                    .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.filepicker_allmedia_btn_bg)));
            holder.getThumbnailImage().setImageDrawable(brokenImage);
        }
    }

    /**
     * Quarter turns swap the axes: a 400x300 bitmap at orientation 90 gives 300x400. Any other
     * value, including 180, keeps the bitmap's own axes.
     */
    private Point getOrientedSize(Bitmap decodedBitmap, int orientation) {
        if (orientation == 90 || orientation == 270) {
            return new Point(decodedBitmap.getHeight(), decodedBitmap.getWidth());
        } else {
            return new Point(decodedBitmap.getWidth(), decodedBitmap.getHeight());
        }
    }

    /**
     * Keeps the frame's height, derives the width from the image ratio, then clamps it. Example:
     * height 200 and an image of 300x150 give 400, and with bounds 100 and 300 the width becomes
     * 300. The float factor keeps the division from truncating before the cast.
     */
    private void applyAspectSize(AspectRatioFrameLayout frameLayout, int width, int height) {
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        int frameHeight = layoutParams.height;
        int frameWidth = (int) (1f * frameHeight * width / height);
        layoutParams.width = Math.max(maxWidth, Math.min(maxHeight, frameWidth));
        frameLayout.setLayoutParams(layoutParams);
    }

}
