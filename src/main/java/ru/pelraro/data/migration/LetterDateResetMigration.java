/*
 * Clears letter_date on every mail_message row. It declares Android's unchecked SQLException
 * rather than java.sql's.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LetterDateResetMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("UPDATE `mail_message` SET `letter_date`=NULL;");
    }
}
