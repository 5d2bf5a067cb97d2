/*
 * Adds a nullable transaction_category column to mail_message and then to
 * mail_thread_representation, as two separate ALTER TABLE statements.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class TransactionCategoryMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        addTransactionCategoryToMessageTable(db);
        addTransactionCategoryToThreadRepresentationTable(db);
    }

    private void addTransactionCategoryToMessageTable(SQLiteDatabase db) {
        // ADD COLUMN fails when the column already exists, so this step runs only against a table
        // that lacks transaction_category.
        String sql = "ALTER TABLE mail_message ADD COLUMN transaction_category VARCHAR;";
        db.execSQL(sql);
    }

    private void addTransactionCategoryToThreadRepresentationTable(SQLiteDatabase db) {
        String sql = "ALTER TABLE mail_thread_representation ADD COLUMN transaction_category VARCHAR;";
        db.execSQL(sql);
    }
}
