/*
 * Avatar loading calls made without a resource path, covering view display with an optional URL or
 * target, drawable lookups, placeholder and error bitmaps, size and a cache command;
 * BoundImageLoader implements it by supplying a fixed path.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import ru.pelraro.mailbox.cmd.Command;

public interface ImageLoadApi {


	void display(ImageView imageView, String email, Context context);
    /**
     * A null url makes the BoundImageLoader implementation build the URL from the email and its
     * path.
     */
    void display(ImageView imageView, String email, Context context, String url);
    void displayWithCrossFade(ImageView imageView, String email, Context context, @Nullable String url);
    void display(ImageView imageView, String email, Context context, @Nullable String url, CrossFadeTarget target);
	void display(ImageView imageView, String email, Context context, BaseBitmapDownloadedCallback executor);
	BitmapDrawable getDrawable(String email, Context context);
	BitmapDrawable getDrawableWithTtl(String email, Context context, long ttl);
	BitmapDrawable getCachedDrawable(String email, Context context);
	/**
	 * The bitmap set through setErrorBitmap on the loader, or null if it was never set.
	 */
	Bitmap getBitmap();
	Bitmap getPlaceholder();
	int getSize();
	Command createLoadCommand(Context context);
}
