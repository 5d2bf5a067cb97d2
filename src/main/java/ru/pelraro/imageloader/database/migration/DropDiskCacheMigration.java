/*
 * Upgrade step that empties the `image_parameters` table while keeping its schema, then deletes
 * every top-level entry in the external and internal cache directories through `FileUtils.delete`.
 */
package ru.pelraro.imageloader.database.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import ru.pelraro.data.migration.ContextMigration;
import ru.pelraro.data.migration.Migration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

@LogConfig(logLevel = Level.D, logTag ="DropDiskCacheMigration")
class DropDiskCacheMigration extends ContextMigration implements Migration {
    private static final Log LOG = Log.getLog(DropDiskCacheMigration.class);
    protected DropDiskCacheMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        LOG.d("start drop migration");
        // `DELETE` removes all rows but leaves the table and its columns in place, unlike the
        // `DROP` used elsewhere.
        db.execSQL("DELETE FROM 'image_parameters';");

        deleteFilesIn(getContext().getExternalCacheDir());
        deleteFilesIn(getContext().getCacheDir());
    }

    private void deleteFilesIn(File cacheDir) {
        // Either cache directory can be null, for example external storage when it is not mounted,
        // and `listFiles` can return null; both cases simply skip deletion.
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtils.delete(file);
                }
            }
        }
    }
}
