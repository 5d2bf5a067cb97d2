/*
 * Loads a downscaled bitmap for one gallery item. loadBitmap picks image or video handling by
 * whether the item has a cache key. It first tries the MediaStore mini thumbnail file; without
 * one, it queues platform thumbnail generation on a shared background executor and decodes from
 * the source file or the video thumbnail instead. Decode options come from MediaType, which sets a
 * power-of-two sample size that meets the requested size and a memory quota, and may borrow a
 * reusable bitmap from the optional drawable cache. Each result goes through an optional transform
 * and is then stored in that cache under the item id.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.filemanager.loaders.ThumbnailListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BitmapLoader")
public class BitmapLoader {

    private static final Log log = Log.getLog(BitmapLoader.class);
    /**
     * Static, so every BitmapLoader shares one generator and its single worker thread.
     */
    private static final SystemThumbnailGenerator thumbnailGenerator = new SystemThumbnailGenerator();
    private final Context context;
    /**
     * When null, no cached drawable is looked up, nothing is cached and no bitmap is reused for
     * decoding.
     */
    @Nullable
    private GalleryDataSource drawableCache;
    @Nullable
    private ThumbnailListener bitmapProcessor;

    public BitmapLoader(final Context context) {
        // The application context is stored, so the loader keeps no reference to the caller's own
        // context.
        this.context = context.getApplicationContext();
    }

    public void setDrawableCache(final GalleryDataSource drawableCache) {
        this.drawableCache = drawableCache;
    }

    public void setBitmapProcessor(@Nullable final ThumbnailListener bitmapProcessor) {
        this.bitmapProcessor = bitmapProcessor;
    }

    /**
     * Returns whatever the cache holds for the item id, or null when no cache is set.
     */
    @Nullable
    public BitmapDrawable getCachedDrawable(final Thumbnail thumbnail) {
        if (drawableCache != null) {
            return drawableCache.getBitmapDrawable(thumbnail.getId());
        }
        return null;
    }

    /**
     * width and height are the requested size, and memoryQuotaBytes caps the estimated decoded
     * size (0 or less disables the cap). Returns null when nothing could be decoded. Any exception
     * is logged at debug level, and the bitmap assigned so far is returned.
     */
    @Nullable
    public Bitmap loadBitmap(final Thumbnail thumbnail, final int width, final int height, final long memoryQuotaBytes) {
        Bitmap bitmap = null;
        try {
            // Only a non-null cache key selects VIDEO, and ContentProviderSource sets one only for
            // video rows.
            final MediaType mediaType = thumbnail.getCacheKey() != null ? MediaType.VIDEO : MediaType.IMAGE;
            final String thumbnailPath = mediaType.queryThumbnailPath(
                    context.getContentResolver(), thumbnail.getId()
            );
            // A path comes back only for an existing, non-empty thumbnail file, so an empty result
            // covers a missing row, a null cursor and a stale path alike.
            if (!TextUtils.isEmpty(thumbnailPath)) {
                final BitmapFactory.Options options = mediaType.createBitmapOptionsFromThumbnail(
                        thumbnailPath, width, height, memoryQuotaBytes, drawableCache
                );
                // Uses outMimeType from the bounds pass; a BMP whose full pixel count fails the
                // memory check leaves bitmap null.
                if (canDecode(options)) {
                    bitmap = BitmapFactory.decodeFile(thumbnailPath, options);
                }
            } else {
                // Asks the platform to build the mini thumbnail in the background so a later call
                // can take the cheaper branch above; this call does not wait for it.
                queueThumbnail(context, thumbnail);
                // Known dimensions let the sample size be computed without opening the file.
                // Otherwise IMAGE reads the source bounds and VIDEO uses default options, which
                // its createThumbnail ignores.
                final BitmapFactory.Options options = hasValidSize(thumbnail) ?
                        mediaType.createBitmapOptionsFromThumbnail(thumbnail.getDimensions(), width, height, memoryQuotaBytes, drawableCache) :
                        mediaType.createBitmapOptionsFromSource(thumbnail.getUri().getPath(), width, height, memoryQuotaBytes, drawableCache);
                bitmap = mediaType.createThumbnail(context, thumbnail, options, width, height, memoryQuotaBytes);
            }
            // The processor is called whenever one is set, even when bitmap is null here.
            bitmap = processBitmap(bitmap, width, height);
            // Caching happens after the transform, so the cache holds the processed bitmap.
            cacheBitmap(thumbnail, bitmap);
        } catch (Exception e) {
            log.d("error decoding bitmap", e);
        }
        return bitmap;
    }

    private Bitmap processBitmap(final Bitmap bitmap, final int reqWidth, final int reqHeight) {
        if (bitmapProcessor != null) {
            return bitmapProcessor.transform(bitmap, reqWidth, reqHeight);
        }
        return bitmap;
    }

    private void queueThumbnail(final Context context, final Thumbnail thumbnail) {
        thumbnailGenerator.submitThumbnail(context, thumbnail);
    }

    /**
     * Dimensions count only when both sides are positive; a missing or zero-sized entry falls back
     * to reading the source.
     */
    private boolean hasValidSize(final Thumbnail thumbnail) {
        final Point dim = thumbnail.getDimensions();
        return dim != null
                && dim.x > 0
                && dim.y > 0;
    }

    /**
     * Wraps the bitmap with the item's orientation and stores it under the item id; a null bitmap
     * or a missing cache stores nothing.
     */
    private Bitmap cacheBitmap(final Thumbnail thumbnail, @Nullable final Bitmap bitmap) {
        if (bitmap != null && drawableCache != null) {
            final FileStorage fileStorage = new FileStorage(
                    context.getResources(),
                    bitmap,
                    thumbnail.getOrientation()
            );
            drawableCache.putBitmapDrawable(thumbnail.getId(), fileStorage);
        }
        return bitmap;
    }

    /**
     * Non-BMP images always pass; a BMP passes only when hasEnoughMemory accepts the dimensions in
     * options.
     */
    public static boolean canDecode(final BitmapFactory.Options options) {
        return isNotBmp(options) || hasEnoughMemory(options);
    }

    /**
     * Allows a quarter of the heap headroom at 4 bytes per pixel, using the full outWidth and
     * outHeight rather than the sampled size. For example, 64 MiB of headroom gives 16 MiB, or
     * 4,194,304 pixels, so a 2048 x 2048 BMP passes and a 2049 x 2048 one fails.
     */
    private static boolean hasEnoughMemory(final BitmapFactory.Options options) {
        return ((long) (0.25f * availableMemory())) / 4L >= (long) options.outWidth * options.outHeight;
    }

    /**
     * Headroom the heap can still grow by: maxMemory minus what the runtime has already reserved.
     * Free space inside the reserved heap is not counted.
     */
    private static long availableMemory() {
        final long allocated = Runtime.getRuntime().totalMemory();
        final long available = Runtime.getRuntime().maxMemory() - allocated;
        return available;
    }

    private static boolean isNotBmp(final BitmapFactory.Options options) {
        return !"image/bmp".equals(options.outMimeType);
    }

    /**
     * Reads the ORIENTATION column of the image row with this id. Returns 0 when the cursor is
     * null or has no row, and closes the cursor in finally.
     */
    public static int getOrientation(final ContentResolver context, final long id) {
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(
                    context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.ImageColumns.ORIENTATION
                    },
                    "_id=" + String.valueOf(id),
                    null
            );

            return cursor != null && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Per-media-type strategy: the two constants differ in which thumbnail table is queried, how a
     * thumbnail is produced when no file exists and what options a source decode needs, while the
     * sample-size and reuse logic below is shared.
     */
    enum MediaType {
        IMAGE {
            @Override
            public Bitmap createThumbnail(final Context context, final Thumbnail thumbnail, final BitmapFactory.Options options, final int reqWidth, final int reqHeight, long allocatedMemoryBytes) {
                final long start = System.currentTimeMillis();
                // Decodes the full source file, subsampled by the options; the elapsed
                // milliseconds are logged at info level.
                final Bitmap bitmap = BitmapFactory.decodeFile(thumbnail.getUri().getPath(), options);
                final long end = System.currentTimeMillis();
                log.i("decode speed " + (end - start));
                return bitmap;
            }

            @Override
            ThumbnailQuery getThumbnailQuery(final ContentResolver resolver) {
                return new ThumbnailQueries.ImageThumbnailQuery(resolver);
            }

            @Override
            public BitmapFactory.Options createBitmapOptionsFromSource(final String path, final int width, final int height, long memoryQuotaBytes, final GalleryDataSource drawableCache) {
                return createBitmapOptionsFromThumbnail(path, width, height, memoryQuotaBytes, drawableCache);
            }

        },

        VIDEO {
            @Override
            Bitmap createThumbnail(final Context context, final Thumbnail thumbnail, final BitmapFactory.Options options, final int reqWidth, final int reqHeight, long allocatedMemoryBytes) {
                // Options are ignored here: MediaStore supplies a MINI_KIND video thumbnail, which
                // getScaledBitmap then shrinks toward the request.
                return getVideoThumbnail(context, thumbnail.getId(), reqWidth, reqHeight, allocatedMemoryBytes);
            }

            @Override
            ThumbnailQuery getThumbnailQuery(final ContentResolver resolver) {
                return new ThumbnailQueries.VideoThumbnailQuery(resolver);
            }

            @Override
            public BitmapFactory.Options createBitmapOptionsFromSource(String path, int width, int height, long memoryQuotaBytes, GalleryDataSource drawableCache) {
                return new BitmapFactory.Options();
            }

            private Bitmap getVideoThumbnail(final Context context, long id, int reqWidth, int reqHeight, long allocatedMemoryBytes) {
                return getScaledBitmap(reqWidth, reqHeight, allocatedMemoryBytes,
                        MediaStore.Video.Thumbnails.getThumbnail(
                                context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null
                        ));
            }
        };

        abstract Bitmap createThumbnail(final Context context, final Thumbnail thumbnail, final BitmapFactory.Options options, final int reqWidth, final int reqHeight, long allocatedMemoryBytes);

        abstract ThumbnailQuery getThumbnailQuery(final ContentResolver resolver);

        /**
         * Scales an already decoded bitmap by the factor getInSampleSize would choose, with
         * filtering. For example, a 512 x 384 thumbnail requested at 128 x 128 gets a factor of 2
         * and becomes 256 x 192. A null input gives null.
         */
        @Nullable
        Bitmap getScaledBitmap(final int reqWidth, final int reqHeight, long allocatedMemoryBytes, @Nullable Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            final float ratio = getInSampleSize(reqWidth, reqHeight, bitmapWidth, bitmapHeight, allocatedMemoryBytes);

            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmapWidth / ratio), Math.round(bitmapHeight / ratio), true);
        }

        /**
         * Reads column 0 of the first row, the DATA path from the single-column projection, and
         * returns it only if that file exists and is not empty; otherwise returns null. The cursor
         * is closed in every case.
         */
        private String queryThumbnailPath(final ContentResolver resolver, final long mediaId) {
            final Cursor cursor = getThumbnailQuery(resolver).queryByMediaId(mediaId);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    final String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        final File thumbnail = new File(path);
                        if (thumbnail.exists() && thumbnail.length() > 0) {
                            return path;
                        }
                    }
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public abstract BitmapFactory.Options createBitmapOptionsFromSource(final String path, final int width, final int height, long allocatedMemoryBytes, final GalleryDataSource drawableCache);

        /**
         * Reads only the file's bounds first, which fills outWidth, outHeight and outMimeType
         * without allocating pixels, then sets the sample size and a possible reusable bitmap.
         * inJustDecodeBounds is cleared last so the same options can decode pixels; left true, the
         * later decode would return no bitmap.
         */
        public BitmapFactory.Options createBitmapOptionsFromThumbnail(final String path, final int width, final int height, long allocatedMemoryBytes, final GalleryDataSource drawableCache) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            final int photoHeight = options.outHeight;
            options.inSampleSize = getInSampleSize(width, height, options.outWidth, photoHeight, allocatedMemoryBytes);
            applyReusableBitmap(options, drawableCache);
            options.inJustDecodeBounds = false;
            return options;
        }

        /**
         * Builds the same options from stored dimensions without touching the file. outWidth and
         * outHeight are filled by hand so applyReusableBitmap sees the source size as it would
         * after a bounds pass; outMimeType stays null.
         */
        public BitmapFactory.Options createBitmapOptionsFromThumbnail(final Point size, final int widthSpec, final int heightSpec, long allocatedMemoryBytes, final GalleryDataSource drawableCache) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = getInSampleSize(widthSpec, heightSpec, size.x, size.y, allocatedMemoryBytes);
            options.outWidth = size.x;
            options.outHeight = size.y;
            applyReusableBitmap(options, drawableCache);
            return options;
        }

        /**
         * Only with a cache: the decode is made mutable, which Android requires of bitmaps reused
         * through inBitmap, and the cache may return a bitmap to decode into, chosen from the
         * options set so far.
         */
        private void applyReusableBitmap(final BitmapFactory.Options options, final GalleryDataSource drawableCache) {
            if (drawableCache != null) {
                options.inMutable = true;
                final Bitmap reusableBitmap = drawableCache.decodeBitmap(options);
                if (reusableBitmap != null) {
                    options.inBitmap = reusableBitmap;
                    log.d("inBitmap!!");
                }
            }
        }

        /**
         * Doubles the sample size while both halved, sampled sides still reach the request, then
         * lets fitSampleSize raise it for the memory quota. For example, 1600 x 1200 requested at
         * 200 x 200: at 1 the halved sides 800 and 600 pass, giving 2; at 2 the sides 400 and 300
         * pass, giving 4; at 4 the width gives 200 but the height gives 150, so the result is 4
         * and the decode is 400 x 300.
         */
        public int getInSampleSize(int reqWidth, int reqHeight, int width, int height, long allocatedMemoryBytes) {
            int inSampleSize = 1;
            // A source no larger than the request on both sides keeps a sample size of 1.
            if (height > reqHeight || width > reqWidth) {
                // Width is checked against reqWidth and height against reqHeight, each halved
                // first.
                while ((width / 2 / inSampleSize) >= reqWidth
                        && (height / 2 / inSampleSize) >= reqHeight) {
                    inSampleSize *= 2;
                }
            }
            return fitSampleSize(width, height, inSampleSize, allocatedMemoryBytes);
        }

        /**
         * Doubles the sample size until the estimate fits the quota; a quota of 0 or less skips
         * the loop. Continuing the example, 1600 x 1200 at 4 estimates 480,000 bytes, so a
         * 200,000-byte quota doubles it to 8, estimated at 120,000 bytes.
         */
        private int fitSampleSize(int photoWidth, int photoHeight, int inSampleSize, long allocatedMemoryBytes) {
            while (estimateMemory(photoWidth, photoHeight, inSampleSize) > allocatedMemoryBytes && allocatedMemoryBytes > 0) {
                inSampleSize *= 2;
            }
            return inSampleSize;
        }

        /**
         * Estimates 4 bytes per pixel of the sampled image, dividing the pixel count by the square
         * of the sample size because sampling shrinks both sides.
         */
        private long estimateMemory(int photoWidth, int photoHeight, int inSampleSize) {
            return ((photoWidth * photoHeight) / (inSampleSize * inSampleSize)) * 4L;
        }
    }
}
