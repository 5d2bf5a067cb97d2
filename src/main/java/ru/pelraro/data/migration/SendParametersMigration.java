/*
 * Rebuilds send_message_persist_parameters so that its unique_message_id values move into a new
 * generated_param_id column. A temp table with the new layout is created, rows are copied with an
 * explicit column mapping, the old table is dropped, and the temp table takes its name.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class SendParametersMigration implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        final String sqlRenameTable = "CREATE TABLE " + "`" + "send_message_persist_parameters" + "_temp` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`generated_param_id` VARCHAR , " +
                "`bcc` VARCHAR , " +
                "`bundle_message_id` VARCHAR , " +
                "`cc` VARCHAR , " +
                "`state` VARCHAR , " +
                "`from` VARCHAR , " +
                "`has_inline_attaches` SMALLINT , " +
                "`account` VARCHAR , " +
                "`message_body_html` VARCHAR , " +
                "`message_body_plain` VARCHAR , " +
                "`send_message_reason` VARCHAR , " +
                "`send_message_type` VARCHAR , " +
                "`sending_mode_message_id` VARCHAR , " +
                "`subject` VARCHAR , " +
                "`to` VARCHAR)";
        db.execSQL(sqlRenameTable);

        // Both column lists are explicit, so their order may differ from the CREATE. Each SELECT
        // entry fills the INSERT entry at the same position, which maps unique_message_id to
        // generated_param_id. Old columns outside the list are not carried over.
        final String sqlCopyTable = "INSERT INTO `" + "send_message_persist_parameters" + "_temp` " +
                "(`id`, `bcc`, `bundle_message_id`, `cc`, `state`, `from`, `has_inline_attaches`, `account`, `message_body_html`, " +
                "`message_body_plain`, `send_message_reason`, `send_message_type`, `sending_mode_message_id`, `subject`, `to`, `generated_param_id`) SELECT " +
                "`id`, `bcc`, `bundle_message_id`, `cc`, `state`, `from`, `has_inline_attaches`, `account`, `message_body_html`, " +
                "`message_body_plain`, `send_message_reason`, `send_message_type`, `sending_mode_message_id`, `subject`, `to`, `unique_message_id`" +
                " FROM " + "send_message_persist_parameters" + ";";
        db.execSQL(sqlCopyTable);

        // The drop must come before the rename, because the temp table cannot take a name that is
        // still in use.
        final String sqlDeleteOldTable = "DROP TABLE " + "send_message_persist_parameters" + ";";
        db.execSQL(sqlDeleteOldTable);

        final String sqlRenameTempTable = "ALTER TABLE " + "send_message_persist_parameters" + "_temp" + " RENAME TO " + "send_message_persist_parameters" + ";";
        db.execSQL(sqlRenameTempTable);
    }
}
