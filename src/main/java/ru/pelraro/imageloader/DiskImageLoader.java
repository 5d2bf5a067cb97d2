/*
 * Loads images stored as files in a fixed directory, each file named by its request's table id.
 * loadImage uses the provider's file source for every request. Background loads run through
 * DiskLoadTask, whose delegate wraps each decoded result in a SizedBitmap carrying the file's
 * original width and height. Those dimensions are read once from the file bounds and kept in
 * sizeCache by table id, and applyDrawable attaches the same cached size. getDiskDrawable is a
 * synchronous path that decodes the file, fetching it first if absent, and stores the drawable in
 * the inherited disk cache under a derived key.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.cache.BitmapPool;

public class DiskImageLoader extends CachedImageLoader {
    private final File cacheDir;
    private final RemoteImageSource downloader;
    /**
     * Maps table id to original image dimensions; it is filled only when a non-empty file exists,
     * so a miss is read again on the next load.
     */
    private final ConcurrentHashMap<String, Point> sizeCache = new ConcurrentHashMap<>();


    public DiskImageLoader(Context context, String keyPrefix, int defaultAvatarResId, int size,
            AvatarUrlSource pathResolver, ImageSourceProvider downloaderFactory, File filesDir, SizedEntry loadingEntry) {
        super(context, keyPrefix, defaultAvatarResId, size, pathResolver, downloaderFactory, loadingEntry);
        this.downloader = downloaderFactory.getFileSource();
        this.cacheDir = filesDir;
    }

    @Override
    public ImageWorker.BitmapWorkerTask createTask(ImageParameters parameters, ImageViewTarget target, Context context, RemoteImageSource downloader, int outWidthAt, int outHeightAt) {
        return new DiskLoadTask(parameters, target, context, downloader, outWidthAt, outHeightAt);
    }

    @Override
    public void loadImage(ImageParameters parameters, BaseBitmapDownloadedCallback executor, int outWidth, int outHeight, Context context) {
        super.loadIntoView(parameters, executor, outWidth, outHeight, downloader, context);
    }

    @Override
    protected void applyDrawable(ImageParameters parameters, ImageViewTarget target, FileStorage bitmapResult) {
        // The size is null here if no load for this table id has filled sizeCache yet.
        SizedBitmap sizedResult = new SizedBitmap(getResources(), bitmapResult, sizeCache.get(parameters.getTableId()));
        super.applyDrawable(parameters, target, sizedResult);
    }

    @Override
    protected void deleteSourceFile(@NonNull BitmapPool.BitmapResult sizedBitmap) {
        //no needed
    }

    public File runCommand(Context context, ImageParameters data) {
        // Only builds the path; nothing is read, created or checked.
        return new File(cacheDir, data.getTableId());
    }

    public BitmapDrawable getDiskDrawable(Context context, ImageParameters data) {
        File file = runCommand(context, data);
        if (file.exists()) {
            return decodeFileToDrawable(context, data, file);
        }
        // Passes Integer.MAX_VALUE as both bounds; the result is used only if it reports success
        // and names an existing file, otherwise null is returned.
        RemoteImageSource.DownloadResult result = downloader.downloadToStream(data, context, Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (result.isSuccessful() && result.getFile() != null && result.getFile().exists()) {
            return decodeFileToDrawable(context, data, result.getFile());
        }
        return null;
    }

    @NonNull
    private BitmapDrawable decodeFileToDrawable(Context context, ImageParameters data, File file) {
        // Decodes the whole file with default options and no sampling, then caches the drawable so
        // getCachedBitmap finds it under the same key.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        getDiskCache().put(cacheKey(data), drawable);
        return drawable;
    }

    public BitmapDrawable getCachedBitmap(ImageParameters parameters) {
        return getDiskCache().get(cacheKey(parameters));
    }

    private String cacheKey(ImageParameters data){
        // The key is the table id followed by 31 times its hash as a decimal, computed in int so
        // it can wrap negative; for table id "ab", hashCode 3105 times 31 gives "ab96255".
        return data.getTableId() + data.getTableId().hashCode() * 31;
    }

    private class DiskLoadTask extends ImageWorker.BitmapWorkerTask {

        public DiskLoadTask(ImageParameters data, ImageViewTarget target, Context context, RemoteImageSource downloader, int outWidthAt, int outHeightAt) {
            super(data, target, context, downloader, outWidthAt, outHeightAt);
        }

        @Override
        protected ImageWorkerDelegate createDelegate(ResultCallback callback) {
            return new SizeAwareResult(callback);
        }

        private class SizeAwareResult extends CallbackWorkerDelegate {

            @Override
            protected FileStorage loadBitmap() {
                // Replaces the plain result with a SizedBitmap so the original size travels with
                // the bitmap; a null load stays null.
                return getSizedResult();
            }

            public SizeAwareResult(ResultCallback callback) {
                super(callback);
            }

            protected SizedBitmap getSizedResult() {
                FileStorage bitmap = super.loadBitmap();
                if (bitmap != null) {
                    Point imageSize = getImageSize();
                    return new SizedBitmap(getResources(), bitmap, imageSize);
                }
                return null;
            }

            /**
             * Returns a cached size when present, otherwise decodes only the file bounds. A
             * missing or empty file yields a new 0 by 0 Point that is not cached.
             */
            private Point getImageSize() {
                Point cachedImageSize = sizeCache.get(getData().getTableId());
                if (cachedImageSize != null) {
                    return cachedImageSize;
                }
                Point size = new Point();
                File imageFile = runCommand(getContext(), getData());
                if (imageFile.exists() && imageFile.length() > 0) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
                    size.set(bounds.outWidth, bounds.outHeight);
                    sizeCache.put(getData().getTableId(), size);
                }
                return size;
            }

        }

    }

    public static class SizedBitmap extends FileStorage {

        /**
         * Dimensions from getImageSize or sizeCache; null when built in applyDrawable before any
         * size was cached.
         */
        private final Point size2;

        public SizedBitmap(Resources resources, FileStorage bitmapResult, Point sizeInformation) {
            super(resources, bitmapResult.getBitmap(), bitmapResult.getOrientation());
            this.size2 = sizeInformation;
        }

        /**
         * Returns the stored size Point.
         */
        public Point loadBitmap() {
            return size2;
        }
    }

}
