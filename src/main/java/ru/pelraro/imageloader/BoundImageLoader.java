/*
 * Adapts a CachedImageLoader to ImageLoadApi by fixing one resource path at construction, so
 * callers pass only a view, email and context. Every call forwards to the loader with the stored
 * path inserted as the second argument, and the bitmap, size and command getters pass straight
 * through.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.mailbox.cmd.Command;

public class BoundImageLoader implements ImageLoadApi {

	private final String path;
	private final CachedImageLoader loader;

	public BoundImageLoader(CachedImageLoader loader, String path) {
		this.loader = loader;
		this.path = path;
	}

	@Override
	public void display(ImageView imageView, String email, Context context, BaseBitmapDownloadedCallback executor) {
		loader.display(imageView, path, email, context, executor);
	}

	@Override
	public void display(ImageView imageView, String email, Context context) {
		loader.display(imageView, path, email, context);
	}

    @Override
    public void display(ImageView imageView, String email, Context context, String url) {
        loader.display(imageView, path, email, context, url);
    }

    @Override
    public void displayWithCrossFade(ImageView imageView, String email, Context context, @Nullable String url) {
        loader.displayWithCrossFade(imageView, path, email, context, url);
    }

    @Override
    public void display(ImageView imageView, String email, Context context, @Nullable String url, CrossFadeTarget target) {
        loader.display(imageView, path, email, context, url, target);
    }

    @Override
	public BitmapDrawable getDrawable(String email, Context context) {
		// A ttl of 0 reaches the loader as the maxAge given to downloaderFactory.getSource.
		return getDrawableWithTtl(email, context, 0);
	}

	@Override
	public BitmapDrawable getDrawableWithTtl(String email, Context context, long ttl) {
		return loader.getDrawable(path, email, context, ttl);
	}

	@Override
	public BitmapDrawable getCachedDrawable(String email, Context context) {
		return loader.getCachedDrawable(path, email, context);
	}

	@Override
	public Bitmap getBitmap() {
		return loader.getBitmap();
	}

    @Override
    public Bitmap getPlaceholder() {
        return loader.getPlaceholder();
    }

    @Override
	public Command createLoadCommand(Context context) {
		// Returns the loader's createClearCommand result, a ClearAvatarsByEmailCommand built from
		// the loader's keyPrefix and disk cache.
		return loader.createClearCommand(context);
	}

	@Override
	public int getSize() {
		return loader.getSize();
	}
}
