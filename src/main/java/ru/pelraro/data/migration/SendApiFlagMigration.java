/*
 * Adds a use_new_send_api column to configuration, and the default 0 fills every existing row.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class SendApiFlagMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE configuration ADD COLUMN use_new_send_api BOOLEAN default 0;");
    }
}
