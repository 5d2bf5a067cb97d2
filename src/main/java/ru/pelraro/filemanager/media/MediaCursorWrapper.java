/*
 * Reads MediaStore image and video columns from the current row of a wrapped cursor, caching each
 * column's index by name. Callers must advance the cursor before reading, since a cursor starts
 * before its first row. swapCursor replaces the cursor, closing the old one and clearing the index
 * cache, and close releases the current one.
 */
package ru.pelraro.filemanager.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.filemanager.thumbsource.Thumbnail;

public class MediaCursorWrapper {
    private final String unknownBucketName;
    /**
     * Holds column indexes, including -1 for a missing column, until the cursor is swapped or
     * closed.
     */
    private Map<String, Integer> columnIndexCache;
    private Cursor cursor;

    public MediaCursorWrapper(Context context, @NonNull Cursor cursor) {
        this.unknownBucketName = context.getString(ru.filemanager.R.string.default_bucket_name);
        this.cursor = cursor;
        this.columnIndexCache = new HashMap<>();
    }

    public void swapCursor(@NonNull Cursor newCursor) {
        // Swapping in the current cursor again must not close it.
        if (cursor == newCursor) {
            return;
        }

        Cursor oldCursor = cursor;
        cursor = newCursor;
        // Indexes of the old cursor may not apply to the new one.
        clearCache();

        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    private void clearCache() {
        columnIndexCache.clear();
    }

    public String getBucketName() {
        String result = cursor.getString(getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        // A null or empty name falls back to the default bucket name string.
        if (TextUtils.isEmpty(result)) {
            result = unknownBucketName;
        }
        return result;
    }

    public long getDateModified() {
        return cursor.getLong(getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
    }

    public String getData() {
        return cursor.getString(getColumnIndex(MediaStore.Images.Media.DATA));
    }

    public long getId() {
        return cursor.getLong(getColumnIndex(MediaStore.Images.Media._ID));
    }

    public long getBucketId() {
        return cursor.getLong(getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
    }

    public long getDateTaken() {
        return cursor.getLong(getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
    }

    @Nullable
    public Thumbnail.ThumbnailKey getDuration() {
        int idx = getColumnIndex(MediaStore.Video.Media.DURATION);
        // A cursor without a duration column gives 0.
        long duration = idx != -1 ? cursor.getLong(idx) : 0;
        return new DurationHolder(duration);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    public Point getDimensions() {
        int xIdx = getColumnIndex(MediaStore.Video.Media.WIDTH);
        int yIdx = getColumnIndex(MediaStore.Video.Media.HEIGHT);
        // Null when either column is absent or either value is 0, so a row with width 1920 and
        // height 0 gives no dimensions.
        if (xIdx == -1 || yIdx == -1) {
            return null;
        }
        int x = cursor.getInt(xIdx);
        int y = cursor.getInt(yIdx);
        if (x == 0 || y == 0) {
            return null;
        }
        return new Point(x, y);
    }

    public int getOrientation() {
        int idx = getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        // Defaults to 0 when the cursor has no orientation column.
        return idx != -1 ? cursor.getInt(idx) : 0;
    }

    public boolean isValid() {
        // A row is valid when it has a data path and a non-negative modified date.
        return getData() != null && getDateModified() >= 0;
    }


    public boolean advance() {
        // False when there is no cursor or it moves past the last row.
        return cursor != null && cursor.moveToNext();
    }

    public void close() {
        clearCache();
        if (cursor != null) {
            cursor.close();
        }
    }

    protected int getColumnIndex(String name) {
        Integer index = columnIndexCache.get(name);
        // Cursor.getColumnIndex returns -1 for an unknown name; that -1 is cached too, so the
        // lookup is not repeated.
        if (index == null) {
            index = cursor.getColumnIndex(name);
            columnIndexCache.put(name, index);
        }
        return index;
    }

    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Wraps a duration as a ThumbnailKey whose key value is the duration itself.
     */
    private static class DurationHolder implements Thumbnail.ThumbnailKey {
        private long duration;

        public DurationHolder(long duration) {
            this.duration = duration;
        }

        @Override
        public long getKeyValue() {
            return duration;
        }
    }
}
