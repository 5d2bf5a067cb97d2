/*
 * Adds a nullable behavior_name text column to configuration, and existing rows hold NULL in it.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class BehaviorNameMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE configuration ADD COLUMN `behavior_name` VARCHAR;");
    }
}
