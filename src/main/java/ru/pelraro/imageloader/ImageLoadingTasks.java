/*
 * Declares the loading operations of a per-account loader: loading a drawable from a source at a
 * given size, creating load and cache commands, and avatar, fetch, cache, save and remove requests
 * that report to a BaseBitmapDownloadedCallback for a requested width and height.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.mailbox.cmd.Command;

public interface ImageLoadingTasks {
    BitmapDrawable loadDrawable2(ImageParameters imageParameters, int width, int height, RemoteImageSource remoteImageSource, Context context);

    Command createLoadCommand(Context context);

    void loadAvatar(Context context, BaseBitmapDownloadedCallback callback, String from, int size, RemoteImageSource remoteImageSource);

    void fetchImage(String imageUrl, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    Command createCacheCommand(Context context);

    void cacheImage(String imageUrl, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    void saveImage(String imageUrl, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    void removeImage(String imageUrl, BaseBitmapDownloadedCallback callback, int width, int height, Context context);
}
