/*
 * Runs platform image thumbnail generation on one background thread with up to 30 waiting tasks.
 * The discard policy silently drops tasks beyond that, and the thread ends after 30 idle seconds.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;
import android.provider.MediaStore;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.loaders.AsyncExecutor;

class SystemThumbnailGenerator extends ThreadPoolExecutor {
    SystemThumbnailGenerator() {
        super(
                1,
                1,
                30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(30),
                new AsyncExecutor.PriorityThreadFactory(15),
                new ThreadPoolExecutor.DiscardPolicy()
        );
        allowCoreThreadTimeOut(true);
    }

    void submitThumbnail(final Context context, final Thumbnail thumbnail) {
        final GenerateThumbnail command = new GenerateThumbnail(context, thumbnail);
        execute(command);
    }

    private static class GenerateThumbnail implements Runnable {
        private Thumbnail mThumbnail;
        private Context mContext;

        GenerateThumbnail(final Context context, final Thumbnail thumbnail) {
            mThumbnail = thumbnail;
            mContext = context;
        }

        @Override
        public void run() {
            // Only items without a cache key, which are images, are handled. getThumbnail blocks
            // until the platform has a mini thumbnail, and the returned bitmap is discarded, so
            // the call matters only for its effect on the MediaStore thumbnail table.
            if (mThumbnail.getCacheKey() == null) {
                MediaStore.Images.Thumbnails.getThumbnail(
                        mContext.getContentResolver(), mThumbnail.getId(),
                        MediaStore.Images.Thumbnails.MINI_KIND, null
                );
            }
        }
    }

}
