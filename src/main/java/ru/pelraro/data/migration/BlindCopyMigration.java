/*
 * Adds a blind_copy column to message content, then deletes stored content of messages in folder
 * 500001 and marks those messages as having no content. Content is deleted before the flag is
 * cleared, so both steps act on the same set of messages.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class BlindCopyMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        addBccFieldToMessageContentTable(db);
        removeMessageContentWithInvalidMailbox(db);
        updateMessageStubFlag(db);
    }

    private void addBccFieldToMessageContentTable(SQLiteDatabase db) {
        // Through the default, existing rows get an empty string rather than NULL.
        String sql = "ALTER TABLE mail_message_content ADD COLUMN blind_copy VARCHAR default '';";
        db.execSQL(sql);
    }

    private void removeMessageContentWithInvalidMailbox(SQLiteDatabase db) {
        // A content row is removed only when a message with the same _id and account sits in
        // folder 500001. Matching on both columns leaves rows with an equal _id under other
        // accounts untouched.
        String sql = "DELETE FROM `mail_message_content` WHERE EXISTS (" +
                "SELECT * FROM `mail_message` " +
                "WHERE `mFolder` = 500001" +
                " AND mail_message._id = mail_message_content._id" +
                " AND mail_message.account = mail_message_content.account" +
                ")";
        db.execSQL(sql);
    }

    private void updateMessageStubFlag(SQLiteDatabase db) {
        // The EXISTS subquery is tied to the outer row, so has_content becomes 0 only on
        // messages in folder 500001.
        db.execSQL("UPDATE `mail_message` " +
                "SET `has_content` = 0 " +
                "WHERE EXISTS (" +
                "SELECT * FROM mail_message AS inner_message " +
                "WHERE inner_message.mFolder = 500001" +
                " AND inner_message._id = mail_message._id" +
                " AND inner_message.account = mail_message.account" +
                ")");
    }
}
