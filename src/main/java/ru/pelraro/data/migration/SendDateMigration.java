/*
 * Adds send_date with default 0 to send_message_persist_parameters. This migrate override runs
 * only that statement.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class SendDateMigration extends MigrationSequence {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN send_date INTEGER default 0;");
    }
}
