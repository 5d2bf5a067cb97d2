/*
 * Rebuilds profile_data with a fixed set of seven columns while keeping its rows. The old table is
 * renamed, a new one is created under the old name, rows are copied across, and the renamed table
 * is dropped. The order matters: the create needs the name freed by the rename, and the drop must
 * wait until the copy is done.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class ProfileDataMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        renameProfileTable(db);
        createProfileTable(db);
        copyProfileRows(db);
        dropOldProfileTable(db);
    }

    private void renameProfileTable(SQLiteDatabase db) {
        final String sqlRenameProfile = "ALTER TABLE " + '`' + "profile_data" + '`' + " RENAME TO " + '`' +  "profile_data_old" + '`';
        db.execSQL(sqlRenameProfile);
    }

    private void createProfileTable(SQLiteDatabase db) {
        // The column order here is the one the positional INSERT below relies on.
        StringBuilder createProfileSql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + '`' + "profile_data" + '`' + " (")
                .append('`').append("birthdate").append('`')
                .append(" BIGINT , ").append('`').append("email").append('`')
                .append(" VARCHAR , ").append('`').append("_id").append('`').append(" INTEGER PRIMARY KEY AUTOINCREMENT , ")
                .append('`').append("is_phone_verified").append('`').append(" SMALLINT , ")
                .append('`').append("name").append('`').append(" VARCHAR , ")
                .append('`').append("phone").append('`').append(" VARCHAR , ")
                .append('`').append("surname").append('`').append(" VARCHAR )");
        db.execSQL(createProfileSql.toString());
    }

    private void copyProfileRows(SQLiteDatabase db) {
        // INSERT without a column list fills columns by position, so this SELECT must list them in
        // the CREATE order. _id values are copied unchanged, and any old column not listed is
        // lost.
        StringBuilder copyProfileRowsSql = new StringBuilder("INSERT INTO ")
                .append('`').append("profile_data").append('`').append(" SELECT ")
                .append('`').append("birthdate").append('`').append(", ")
                .append('`').append("email").append('`').append(", ")
                .append('`').append("_id").append('`').append(", ")
                .append('`').append("is_phone_verified").append('`').append(", ")
                .append('`').append("name").append('`').append(", ")
                .append('`').append("phone").append('`').append(", ")
                .append('`').append("surname").append('`')
                .append(" FROM ").append('`').append("profile_data_old").append('`');
        db.execSQL(copyProfileRowsSql.toString());
    }

    private void dropOldProfileTable(SQLiteDatabase db) {
        // IF EXISTS keeps this step from failing if the old table is already gone.
        final String dropOldProfileTableSql = "DROP TABLE IF EXISTS " + '`' + "profile_data_old" + '`';
        db.execSQL(dropOldProfileTableSql);
    }
}
