/*
 * Saves ImageParameters as rows through the ImageParametersResolver located for a context, and
 * rebuilds them from query cursors. Saving is an upsert keyed by the table id: the row URI is
 * queried first, then updated if found or inserted otherwise. Column names must match between
 * toContentValues and fromCursor.
 */
package ru.pelraro.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ImageParametersTable")
public class ImageParametersTable {
    private static final Log log = Log.getLog(ImageParametersTable.class);

    public static ImageParametersResolver getStorage(Context context) {
        return Locator.from(context).locate(ImageParametersResolver.class);
    }

    public static void saveParameters(@NonNull Context context, ImageParameters parameters) {
        // Non-persistent parameters, from every constructor except the five-argument one, are
        // skipped without any write.
        if (parameters.isPersistent()) {
            final ContentValues parametersValues = toContentValues(parameters);
            final ImageParametersResolver storage = ImageParametersTable.getStorage(context);
            if (exists(parameters, context)) {
                final int update = storage.update(parameters.getTableId(), parametersValues);
                log.d("updateOrInsert, update = " + update);
            } else {
                final Uri uri = storage.insert(parametersValues);
                log.d("updateOrInsert, insert uri = " + uri);
            }
        }
    }

    /**
     * A null context is reported as not existing; the cursor is closed in finally even if the
     * query throws.
     */
    private static boolean exists(ImageParameters parameters, @Nullable Context context) {
        if (context == null) {
            return false;
        }
        boolean contains = false;
        Cursor query = null;
        try {
            query = getStorage(context).query(parameters.getTableId(), new String[]{"_id"}, null, null, null);
            // A null cursor from the provider also counts as absent.
            contains = query != null && query.getCount() > 0;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return contains;
    }

    public static ImageParameters fromCursor(Cursor cursor, Context context) {
        final String avatarEmail = cursor.getString(cursor.getColumnIndex("avatar_email"));
        final String avatarName = cursor.getString(cursor.getColumnIndex("avatar_name"));
        final int avatarSize = cursor.getInt(cursor.getColumnIndex("size"));
        final String account = cursor.getString(cursor.getColumnIndex("account"));
        final String etag = cursor.getString(cursor.getColumnIndex("etag"));
        final long maxAge = cursor.getLong(cursor.getColumnIndex("max_age"));
        // The key is not stored; it is rebuilt from email, name and size, and the new table id
        // matches the stored _id only when account, rebuilt key and size hash the same as when
        // saved.
        final String key = Locator.from(context).locate(AvatarUrlSource.class).buildAvatarUrl(avatarEmail, avatarName, avatarSize);

        // Uses the persistent constructor, so a loaded entry can be saved again; the _data path
        // and is_local_avatar column are not read back.
        final ImageParameters parameters = new ImageParameters(key, avatarEmail, avatarName, avatarSize, account);
        parameters.setExpiredDate(new Date(cursor.getLong(cursor.getColumnIndex("expired_date"))));
        parameters.setMaxAge(maxAge);
        parameters.setEtag(etag);
        return parameters;
    }

    private static ContentValues toContentValues(ImageParameters parameters) {
        final ContentValues values = new ContentValues();
        values.put("_id", parameters.getTableId());
        values.put("account", parameters.getAccount());
        values.put("avatar_name", parameters.getAvatarName());
        values.put("avatar_email", parameters.getAvatarEmail());
        values.put("size", parameters.getSize());
        values.put("_data", parameters.getPath());
        // The expiry date must be set before saving, because its time is read without a null
        // check.
        values.put("expired_date", parameters.getExpiredDate().getTime());
        values.put("is_local_avatar", parameters.isLocal());
        values.put("etag", parameters.getEtag());
        values.put("max_age", parameters.getMaxAge());
        return values;
    }
}
