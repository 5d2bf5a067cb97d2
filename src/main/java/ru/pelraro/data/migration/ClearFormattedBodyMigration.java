/*
 * Empties formatted_html_body on every mail_message_content row, because update with a null where
 * clause touches the whole table.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class ClearFormattedBodyMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("formatted_html_body", "");
        db.update("mail_message_content", values, null, null);
    }
}
