/*
 * Creates and upgrades the database behind the image cache provider, at schema version 7, with one
 * `image_parameters` table. Creating the table also deletes the top-level entries of the internal
 * and external cache directories, so a fresh table starts with no cached files on disk. Upgrades
 * are handed to `DiskCacheMigration`; if that throws, the table is dropped and rebuilt through
 * `onCreate`, which wipes the cache directories again.
 */
package ru.pelraro.imageloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import java.io.File;
import java.sql.SQLException;

import ru.pelraro.imageloader.database.migration.DiskCacheMigration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag = "DiskCacheContentProviderSqliteHelper")
public class DiskCacheSqliteHelper extends SQLiteOpenHelper {

    private static final Log LOG = Log.getLog(DiskCacheSqliteHelper.class);

    private final Context context;

    public DiskCacheSqliteHelper(Context context, String name) {
        // Version 7 is the schema version; opening a database stored at a lower version runs
        // `onUpgrade`, and the migration chain in `DiskCacheMigration` ends at 7.
        super(context, name, null, 7);
        LOG.d(" DiskCacheContentProviderSqliteHelper");
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE image_parameters (_id TEXT PRIMARY KEY,account TEXT,size INTEGER,_data TEXT,"
                + "avatar_email TEXT,avatar_name TEXT,expired_date INTEGER,is_local_avatar INTEGER,etag VARCHAR,"
                + "max_age INTEGER DEFAULT 0);");
        // The cache directories are cleared whenever the table is created, including after
        // `dropAndRecreate`.
        clearCacheDir();
        clearExternalCacheDir();

    }

    private void clearCacheDir() {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            deleteFiles(cacheDir.listFiles());
        }
    }

    private void clearExternalCacheDir() {
        // `getExternalCacheDir` returns null when shared storage is unavailable, so that case is
        // skipped.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            deleteFiles(cacheDir.listFiles());
        }
    }

    /**
     * `listFiles` returns null when the directory cannot be listed, which this null check absorbs.
     */
    private void deleteFiles(@Nullable File[] files) {
        if (files != null) {
            for (File file : files) {
                FileUtils.delete(file);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.d("onUpgrade");
        try {
            new DiskCacheMigration(context)
                    .createMigration(oldVersion, newVersion)
                    .migrate(db);
        } catch (Exception e) {
            // Any failure during migration is caught so the upgrade can fall back to rebuilding
            // the table instead of failing the database open.
            e.printStackTrace();
            try {
                dropAndRecreate(db);
            }  catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void dropAndRecreate(SQLiteDatabase db) throws SQLException {
        LOG.d("Upgrading database from version which will destroy all old data");
        // `IF EXISTS` lets the rebuild run even when a failed migration already removed the table.
        db.execSQL("DROP TABLE IF EXISTS image_parameters");
        onCreate(db);
    }

}
