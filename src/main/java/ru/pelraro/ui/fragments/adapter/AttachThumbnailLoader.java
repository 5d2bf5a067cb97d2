/*
 * Starts a fetch of an attachment's uri through ImageLoadingTasks, but only when the attachment
 * has a thumbnail and a uri. Otherwise nothing is fetched and the callback is never called.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoadingTasks;
import ru.pelraro.logic.content.AttachInformation;

/**
 * Loads the preview of an attachment that has one into the row's thumbnail.
 */
public class AttachThumbnailLoader {

    private final ImageLoadingTasks imageLoadingTasks;

    public AttachThumbnailLoader(ImageLoadingTasks imageLoadingTasks) {
        this.imageLoadingTasks = imageLoadingTasks;
    }

    public void loadThumbnail(AttachInformation attachment, BaseBitmapDownloadedCallback callback, Context context,
                              int height, int maxWidth) {
        if (attachment.hasThumbnail() && attachment.getUri() != null) {
            // Note the argument order: fetchImage takes maxWidth before height, while
            // loadThumbnail takes height first.
            imageLoadingTasks.fetchImage(attachment.getUri(), callback, maxWidth, height, context);
        }
    }
}
