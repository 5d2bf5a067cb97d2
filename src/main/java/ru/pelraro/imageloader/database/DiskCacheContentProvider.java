/*
 * Exposes one SQLite table of image cache parameters as a content provider, with a collection URI
 * for the whole table and an item URI whose last path segment is the row's `_id`. Each query,
 * update and delete resolves its URI through the static matcher, narrows item URIs with an `_id`
 * filter, and then runs against the helper's database; insert accepts only the collection URI.
 * Writes that change rows notify observers of the URI, and query registers its cursor for those
 * notifications. `openFile` uses the platform helper, which opens the file named in the row's
 * `_data` column.
 */
package ru.pelraro.imageloader.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import ru.pelraro.utils.ArrayUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DiskCacheContentProvider")
public class DiskCacheContentProvider extends ContentProvider {

    private static final Log LOG = Log.getLog(DiskCacheContentProvider.class);

    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailapp.images.cache/image_parameters");
    /**
     * Match codes: 1 addresses the whole table and 2 a single row; any other code falls into the
     * `default` branches, which throw `IllegalArgumentException`.
     */
    private static final int MUTIPLE_ITEMS = 1;
    private static final int SINGLE_ITEM = 2;
    private static UriMatcher URI_MATCHER = new UriMatcher(0);
    static {
        // paths are registered both with and without a leading slash
        URI_MATCHER.addURI("com.my.mailapp.images.cache", "/image_parameters/*", SINGLE_ITEM);
        URI_MATCHER.addURI("com.my.mailapp.images.cache", "/image_parameters", MUTIPLE_ITEMS);

        URI_MATCHER.addURI("com.my.mailapp.images.cache", "image_parameters/*", SINGLE_ITEM);
        URI_MATCHER.addURI("com.my.mailapp.images.cache", "image_parameters", MUTIPLE_ITEMS);
    }
    /**
     * Assigned in `onCreate`. The helper opens the database lazily, on the first
     * `getReadableDatabase` or `getWritableDatabase` call.
     */
    private DiskCacheSqliteHelper dbHelper;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // `openFileHelper` queries this same URI for its `_data` column and opens the file at that
        // path, so it only works for item URIs whose row has a readable `_data` value.
        return openFileHelper(uri, mode);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DiskCacheSqliteHelper(getContext(), "images_cache.db");
        // Returning true reports a successful start; no database work happens here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName;

        switch (URI_MATCHER.match(uri)) {
            case SINGLE_ITEM:
                // The row id from the URI is always the first placeholder, so it is put first in
                // selectionArgs, ahead of a caller selection's own "?" args.
                selection = "_id= ?"
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")": "");
                selectionArgs = ArrayUtils.concat(new String[]{getIdFromUri(uri)}, selectionArgs);
                tableName = "image_parameters";
                break;
            case MUTIPLE_ITEMS:
                tableName = "image_parameters";
                break;
            default: throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A null projection returns every column. For example, URI `.../image_parameters/42` with
        // selection `account = ?` and args `{"a"}` runs as `_id= ? AND (account = ?)` with `{"42",
        // "a"}`.
        Cursor cursor = dbHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        // Используем ContentResolver для того чтобы понять какое содержимое ему следует
        // наблюдать или использовать результат запроса курсора для изменений в содержимом
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri rowUri = null;
        long rowID;
        switch (URI_MATCHER.match(uri)) {
            // Only the collection URI can be inserted into; an item URI reaches `default` and
            // throws.
            case MUTIPLE_ITEMS: rowID = dbHelper.getWritableDatabase().insert("image_parameters", null, values);
                LOG.d("insert row id =" + rowID);
                // `SQLiteDatabase.insert` returns -1 on failure, so the method then returns null
                // and sends no notification.
                if (rowID > 0) {
                    rowUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
                    getContext().getContentResolver().notifyChange(rowUri, null);
                }
                break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName;
        switch (URI_MATCHER.match(uri)) {
            case MUTIPLE_ITEMS: tableName = "image_parameters";
                break;
            // Same id filter as in query: the id is bound to the first "?" and is placed first in
            // the argument array.
            case SINGLE_ITEM : selection = "_id= ?"
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")": "");
                selectionArgs = ArrayUtils.concat(new String[]{getIdFromUri(uri)}, selectionArgs);
                tableName = "image_parameters";
                break;
            default: throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A null selection on the collection URI deletes every row in the table.
        int i = dbHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
        // Observers are notified only when at least one row was removed, so a delete that matches
        // nothing triggers no reloads.
        if (i > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return i;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName;
        switch (URI_MATCHER.match(uri)) {
            case MUTIPLE_ITEMS: tableName = "image_parameters";
                break;
            case SINGLE_ITEM : selection = "_id= ?"
                                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")": "");
                selectionArgs = ArrayUtils.concat(new String[]{getIdFromUri(uri)}, selectionArgs);
                tableName = "image_parameters";
                break;
            default: throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // As with delete, a null selection on the collection URI updates every row, and
        // notification happens only when rows changed.
        int i = dbHelper.getWritableDatabase().update(tableName, values, selection, selectionArgs);
        if (i > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return i;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
            // Standard Android cursor MIME types: `dir` for the table URI and `item` for a
            // single-row URI.
            case MUTIPLE_ITEMS: type = "vnd.android.cursor.dir/vnd.com.my.mailapp.images.cache.image_parameters";
                break;
            case SINGLE_ITEM : type = "vnd.android.cursor.item/vnd.com.my.mailapp.images.cache.image_parameters";
                break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    String getIdFromUri(Uri uri) {
        // For example, `.../image_parameters/abc` yields `"abc"`, which is compared against the
        // TEXT `_id` column.
        return uri.getLastPathSegment();
    }
}
