/*
 * Adds a sending_error_message VARCHAR column to send_message_persist_parameters in a single ALTER
 * TABLE statement.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class SendErrorMessageMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE " + '`' + "send_message_persist_parameters" + '`' + " ADD COLUMN " + '`' + "sending_error_message" + '`' + " VARCHAR default ``;");
    }
}
