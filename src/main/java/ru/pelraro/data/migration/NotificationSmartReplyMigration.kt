/*
 * Adds the smart-reply schema to an SQLite database: migrate first creates the smart_reply table,
 * then adds three columns to the notification table.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

internal class NotificationSmartReplyMigration : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        createSmartReplyTable(database)
        addNotificationColumns(database)
    }

    private fun createSmartReplyTable(database: SQLiteDatabase) {
        // IF NOT EXISTS turns this step into a no-op when the table is already present; `_id`
        // autoincrements and the other three columns are nullable text.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS `smart_reply` (`account` VARCHAR , `smart_reply_content` VARCHAR , " +
                    "`message_id` VARCHAR , `_id` INTEGER PRIMARY KEY AUTOINCREMENT) "
        )
    }

    private fun addNotificationColumns(database: SQLiteDatabase) {
        // Existing rows get 0 in each new column; SQLite rejects ADD COLUMN for a name that
        // already exists, so a second migrate throws here.
        database.execSQL("ALTER TABLE notification ADD COLUMN reply_selected BOOLEAN default 0;")
        database.execSQL("ALTER TABLE notification ADD COLUMN last_request_time BOOLEAN default 0;")
        database.execSQL("ALTER TABLE notification ADD COLUMN request_executed_counter BOOLEAN default 0;")
    }
}
