/*
 * Finds thumbnail rows for one media id; callers close the returned cursor.
 */
package ru.pelraro.filemanager.thumbsource;

import android.database.Cursor;

public interface ThumbnailQuery {
    Cursor queryByMediaId(final long mediaId);
}
