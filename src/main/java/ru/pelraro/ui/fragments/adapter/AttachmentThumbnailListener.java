/*
 * Receives the outcome of an attachment thumbnail load. showDrawable puts the drawable that is
 * still in progress on the image view. showResult sets the orientation, cross-fades from any
 * existing drawable over 200 ms, clears the icon, shows the frame and resizes the attachment
 * container. The width is scaled to the fixed height and kept between the minimum and maximum
 * widths. The holder is held weakly, so a result that arrives after the holder is gone does
 * nothing.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.TaskBitmapDrawable;
import ru.pelraro.ui.fragments.view.AutoRotateImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
		logLevel = Level.D,
		logTag = "ThumbnailLoadedListener"
)
public class AttachmentThumbnailListener extends BaseBitmapDownloadedCallback {

	private static final Log log = Log.getLog(AttachmentThumbnailListener.class);

	/**
	 * The weak reference leaves the holder collectable while a load is still running.
	 */
	private final WeakReference<AttachViewBinder.AttachViewHolder> activeHolder;
	private final int minWidth;
	private final int maxWidth;
	private final int height;

	public AttachmentThumbnailListener(Context context, AttachViewBinder.AttachViewHolder holder) {
		super(holder.thumbnail);
		minWidth = context.getResources().getDimensionPixelOffset(R.dimen.attachment_min_width);
		maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.attachment_max_width);
		height = context.getResources().getDimensionPixelOffset(R.dimen.attachment_height);
		activeHolder = new WeakReference<AttachViewBinder.AttachViewHolder>(holder);
	}

	@Override
	public void showDrawable(TaskBitmapDrawable drawable) {
		ImageView imageView = getImageView();
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
		}
	}

	@Override
	public void showResult(FileStorage bitmapDrawable) {
		AttachViewBinder.AttachViewHolder holder = activeHolder.get();
		if (holder != null) {
			// The orientation has to be set before updateLayoutWidth, which reads it to choose how
			// to measure.
			holder.thumbnail.setOrientation(bitmapDrawable.getOrientation());
			log.d("holder.mThumbnail.getDrawable() = " + holder.thumbnail.getDrawable() + " bitmapDrawable = " + bitmapDrawable);
			// A drawable already shown, such as a placeholder, cross-fades into the result. With
			// none, the result is set directly.
			if (holder.thumbnail.getDrawable() != null) {
				TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{holder.thumbnail.getDrawable(), bitmapDrawable});
				transitionDrawable.setCrossFadeEnabled(true);
				holder.thumbnail.setImageDrawable(transitionDrawable);
				transitionDrawable.startTransition(200);
			} else {
				holder.thumbnail.setImageDrawable(bitmapDrawable);
			}
			holder.thumbnail.setBackgroundResource(R.drawable.preview_animation);
			holder.icon.setImageDrawable(null);
			holder.frame.setVisibility(View.VISIBLE);
			updateLayoutWidth(holder.thumbnail, bitmapDrawable, holder.attachInternal);
		}
	}

	private void updateLayoutWidth(AutoRotateImageView target, BitmapDrawable drawable, View parent) {
		// Orientation 0 measures the bitmap itself. Otherwise the measure comes from the image
		// matrix.
		float borrowedWidth = target.getOrientation() == 0 ? widthForBitmap(drawable.getBitmap()) : widthForMatrix(target.getImageMatrix());
		// A fresh RelativeLayout.LayoutParams replaces the container's params, so earlier rules
		// and margins on it are dropped.
		parent.setLayoutParams(new RelativeLayout.LayoutParams((int) borrowedWidth, height));
	}

	private int widthForBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		return clampWidth(width, height);
	}

	private int widthForMatrix(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		// Indices 2 and 5 are the matrix's x and y translation (MTRANS_X, MTRANS_Y), passed here
		// as width and height.
		return clampWidth(values[2], values[5]);
	}

	// Scales the width down to the fixed height, then keeps it between the min and max width
	private int clampWidth(float width, float height) {
		// Example with height 100, min 50 and max 300: a 400x200 bitmap scales to 200, which is
		// within range. A 40x20 bitmap is not scaled and is raised to 50. Because the parameter is
		// a float, the division is not truncated.
		if (height > this.height) {
			width = Math.round(width * (this.height / height));
		}
		width = Math.max(minWidth, width);
		width = Math.min(maxWidth, width);
		return Math.round(width);
	}

}
