/*
 * Lists gallery items from the MediaStore external image and video tables, newest modified first.
 * queryThumbnails runs the image query and reads it through a MediaCursorWrapper. It then swaps
 * the video cursor into the same wrapper, reads again, merges the two sorted lists and trims them
 * to the limit. Rows the wrapper rejects, or whose file is missing on disk, are skipped, and any
 * failure yields an empty list.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.filemanager.GalleryDataSource;
import ru.pelraro.filemanager.media.MediaCursorWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "ContentProviderSource")
public class ContentProviderSource implements ThumbnailSource {

    /**
     * Columns read for every image row; imageColumns appends WIDTH and HEIGHT at the end.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.ORIENTATION
    };
    /**
     * Same layout as the image projection, with DURATION in place of ORIENTATION.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DURATION
    };
    private final Log log = Log.getLog(ContentProviderSource.class);
    private final BitmapLoader bitmapLoader;
    @NonNull
    private final Context context;

    /**
     * Also creates a BitmapLoader wired to the same drawable cache, which may be null.
     */
    public ContentProviderSource(@NonNull final Context context,
                                 @Nullable final GalleryDataSource drawableCache) {
        this.context = context;
        bitmapLoader = new BitmapLoader(context);
        bitmapLoader.setDrawableCache(drawableCache);
    }

    /**
     * A limit of 0 means no limit.
     */
    @NonNull
    @Override
    public List<Thumbnail> getThumbnails() {
        return getThumbnailsLimit(0);
    }

    /**
     * Returns every matching item, with no limit.
     */
    @NonNull
    @Override
    public List<Thumbnail> getThumbnailsForBuckets(BucketFilter bucketFilter) {
        return queryThumbnails(0, bucketFilter);
    }

    @NonNull
    @Override
    public List<Thumbnail> getThumbnailsLimit(final int limit) {
        return queryThumbnails(limit, null);
    }

    /**
     * The limit applies to each query and again to the merged list: with a limit of 10, up to 10
     * images and 10 videos are read and the 10 newest of them are returned. Any exception is
     * logged and gives an empty list, and the wrapper is closed in finally.
     */
    @NonNull
    public List<Thumbnail> queryThumbnails(final int limit, BucketFilter bucketFilter) {
        MediaCursorWrapper cursor = null;
        try {
            cursor = wrapCursor(
                    context, queryImages(limit, bucketFilter)
            );
            ArrayList<Thumbnail> images = new ArrayList<Thumbnail>(cursor.getCount());
            collectThumbnails(cursor, false, images);
            // Images are read completely before the swap, because from here on the wrapper
            // iterates the video cursor.
            cursor.swapCursor(queryVideos(limit, bucketFilter));
            ArrayList<Thumbnail> videos = new ArrayList<Thumbnail>(cursor.getCount());
            collectThumbnails(cursor, true, videos);
            return mergeSorted(images, videos, limit, new ModifiedTimeDescComparator());
        } catch (Exception e) {
            log.d("error loading pics", e);
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @NonNull
    protected MediaCursorWrapper wrapCursor(final Context context, final Cursor cursor) {
        return new MediaCursorWrapper(context, cursor);
    }

    /**
     * Merges two lists that are each sorted newest first, taking the element the comparator ranks
     * higher and the video on ties. With image dates 9, 5, 2, video dates 7, 6 and a limit of 4,
     * it takes 9, 7, 6, then copies 5 from the images to reach [9, 7, 6, 5]. A limit of 0 or less
     * means all elements.
     */
    private <T> List<T> mergeSorted(final List<T> images,
                                    final List<T> videos,
                                    int limit, final Comparator<T> comparator) {
        final int size = images.size() + videos.size();
        int i = 0;
        int v = 0;
        int count = 0;
        if (limit <= 0) {
            limit = size;
        }
        final ArrayList<T> result = new ArrayList<T>(limit);
        while (i < images.size() && v < videos.size() && count < limit) {
            if (comparator.compare(images.get(i), videos.get(v)) > 0) {
                result.add(images.get(i));
                i++;
            } else {
                result.add(videos.get(v));
                v++;
            }
            ++count;
        }
        // copy remaining
        if (count < limit) {
            if (i < images.size()) {
                result.addAll(images.subList(i, Math.min(images.size(), i + limit - count)));
            } else if (v < videos.size()) {
                result.addAll(videos.subList(v, Math.min(videos.size(), v + limit - count)));
            }
        }
        return result;
    }

    /**
     * One builder serves every row. Each build copies its fields into a new ThumbnailData, and
     * every row sets each field it needs, so no stale value leaks between rows. The cache key is
     * set only when isVideo is true, and the builder is new per call, so image items never carry
     * one.
     */
    private void collectThumbnails(final MediaCursorWrapper cursor, boolean isVideo, final List<Thumbnail> result) {
        final ThumbnailData.ThumbnailBuilder builder = ThumbnailData.builder();
        while (cursor.advance()) {
            if (!cursor.isValid()) {
                continue;
            }
            // Rows whose file no longer exists are dropped.
            if (!FileUtils.fileExists(cursor.getData())) {
                continue;
            }
            builder.setId(cursor.getId())
                    .setDateTaken(cursor.getDateTaken())
                    .setDisplayName(cursor.getBucketName())
                    .setFilePath(cursor.getData())
                    .setOrientation(cursor.getOrientation())
                    .setDateModified(cursor.getDateModified());
            builder.setDimensions(cursor.getDimensions());
            if (isVideo) {
                // The duration from the wrapper becomes the cache key, and BitmapLoader treats any
                // non-null key as marking a video.
                builder.setCacheKey(cursor.getDuration());
            }
            result.add(builder.build());
        }
    }

    private Cursor queryVideos(final int limit, final BucketFilter bucketFilter) {
        return context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns(),
                bucketFilter(bucketFilter),
                /* selection args */ null,
                orderClause() + limitClause(limit)
        );
    }

    private Cursor queryImages(final int limit, final BucketFilter bucketFilter) {
        return context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns(),
                bucketFilter(bucketFilter),
                /* selection args */ null,
                orderClause() + limitClause(limit)
        );
    }

    /**
     * LIMIT rides on the sort-order argument because this query call has no separate limit
     * parameter; a limit of 0 or less adds nothing.
     */
    private String limitClause(int limit) {
        return limit > 0 ? " LIMIT " + limit : "";
    }

    /**
     * Builds a selection of the form BUCKET_ID IN (1,2,3) by appending each numeric id with a
     * comma and trimming the last one. A null filter gives a null selection, which matches every
     * row. The same selection is sent to both the image query and the video query.
     */
    @Nullable
    private String bucketFilter(final BucketFilter bucketFilter) {
        if (bucketFilter != null) {
            final StringBuilder filter = new StringBuilder();
            filter.append(MediaStore.Images.ImageColumns.BUCKET_ID)
                    .append(" IN (");
            for (long id : bucketFilter.getBucketIds()) {
                filter.append(id).append(",");
            }
            filter.setLength(filter.length() - 1);
            filter.append(")");
            return filter.toString();
        }
        return null;
    }

    private String[] videoColumns() {
        return withSizeColumns(
                VIDEO_PROJECTION,
                MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT
        );
    }

    private String[] imageColumns() {
        return withSizeColumns(
                IMAGE_PROJECTION,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        );
    }

    /**
     * Returns a new array holding the given projection followed by the width and height columns,
     * so the size columns always come last.
     */
    private String[] withSizeColumns(final String[] camera,
                                     final String width, final String height) {
        final ArrayList<String> columns = new ArrayList<String>();
        columns.addAll(Arrays.asList(camera));
        columns.add(width);
        columns.add(height);
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Both queries sort by DATE_MODIFIED descending, which mergeSorted relies on; limitClause text
     * is appended right after it.
     */
    private String orderClause() {
        return new StringBuilder()
                .append(MediaStore.Images.ImageColumns.DATE_MODIFIED)
                .append(" DESC ")
                .toString();
    }

    /**
     * Compares by date modified in ascending order; the newest-first result comes from mergeSorted
     * taking the element for which compare is positive. The same instance compares equal without
     * reading dates.
     */
    private static class ModifiedTimeDescComparator implements Serializable, Comparator<Thumbnail> {
        private static final long serialVersionUID = 6115987669512332594L;

        @Override
        public int compare(final Thumbnail lhs, final Thumbnail rhs) {
            if (lhs == rhs) {
                return 0;
            }
            return Long.valueOf(lhs.getDateModified()).compareTo(rhs.getDateModified());
        }
    }
}
