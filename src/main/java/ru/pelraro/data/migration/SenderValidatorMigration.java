/*
 * Adds a sender_validator VARCHAR column to advertising_banners in a single ALTER TABLE statement.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class SenderValidatorMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE " + '`' + "advertising_banners" + '`' + " ADD COLUMN " + '`' +
                "sender_validator" + '`' + " VARCHAR default ``;");
    }
}
