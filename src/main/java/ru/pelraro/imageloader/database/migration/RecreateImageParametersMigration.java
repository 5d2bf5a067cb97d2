/*
 * Upgrade step that checks whether `image_parameters` has every column the current schema needs.
 * It reads the result columns of an unfiltered query, and if any expected name is missing it drops
 * the table and creates it again, losing all rows. When every column is present, the table and its
 * data are left as they are. Unlike the drop step, it does not touch cache files.
 */
package ru.pelraro.imageloader.database.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.migration.ContextMigration;
import ru.pelraro.data.migration.Migration;

public class RecreateImageParametersMigration extends ContextMigration implements Migration {
    /**
     * These names must stay in line with the `CREATE TABLE` statement below and with
     * `DiskCacheSqliteHelper.onCreate`; a name listed here but not created would force a rebuild
     * on every run of this step.
     */
    private static final List<String> COLUMNS = Arrays.asList("_id", "account", "size",
            "_data", "avatar_email", "avatar_name", "expired_date", "is_local_avatar",
            "etag", "max_age");

    protected RecreateImageParametersMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor cursor = null;
        try {
            // A query with a null projection returns all columns, and the cursor exposes their
            // names even when the table has no rows.
            cursor = db.query("image_parameters", null, null, null, null, null, null);
            if (hasMissingColumn(cursor)) {
                recreateTable(db);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS image_parameters");
        // This schema matches the helper's `onCreate` column for column; the backticks only quote
        // identifiers.
        db.execSQL("CREATE TABLE image_parameters (`_id` TEXT PRIMARY KEY,"
                + "`account` TEXT,`size` INTEGER,`_data`"
                + " TEXT,`avatar_email` TEXT,`avatar_name` TEXT,"
                + "`expired_date` INTEGER,`is_local_avatar` INTEGER,"
                + "`etag` VARCHAR,`max_age` INTEGER DEFAULT 0);");
    }

    private boolean hasMissingColumn(Cursor cursor) {
        for (String column : COLUMNS) {
            // `getColumnIndex` returns -1 for an absent column, and the first one missing is
            // enough to trigger a rebuild.
            if (cursor.getColumnIndex(column) == -1) {
                return true;
            }
        }
        return false;
    }
}
