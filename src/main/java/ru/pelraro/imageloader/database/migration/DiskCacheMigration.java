/*
 * Registers the upgrade steps for the cache database. Every starting version from 1 to 5 moves to
 * 6 by emptying the table and cache files, and 6 moves to 7 by rebuilding the table if any
 * expected column is missing.
 */
package ru.pelraro.imageloader.database.migration;

import android.content.Context;

import ru.pelraro.data.migration.MigrationFactory;

public class DiskCacheMigration extends MigrationFactory {
    public DiskCacheMigration(Context context) {
        super(context);
    }

    @Override
    protected void collectMigrations(MigrationFactory.Builder builder) {
        //дропаем таблицу с данными до версии 5
        for (int i = 1; i < 6; i++) {
            builder.add(new DropDiskCacheMigration(getContext()), i, 6);
        }
        //и создаём новую для 6
        builder.add(new RecreateImageParametersMigration(getContext()), 6, 7);
    }
}
