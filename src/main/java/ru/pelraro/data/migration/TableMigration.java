/*
 * Subclasses supply a table name and its CREATE TABLE statement. migrate either creates the table,
 * or rebuilds it: it renames the old table, creates the new one, copies the shared columns and
 * drops the old table.
 */
package ru.pelraro.data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.sqlitehelper.ColumnsHelper;

/**
 * Brings a table to the definition of getCreateTableSql: a missing table is created; an existing
 * one is rebuilt under the new definition and keeps the rows and columns the two have in common
 * (rows that break a new unique constraint are dropped).
 */
public abstract class TableMigration implements Migration {
    private final String tableName;

    protected TableMigration(String tableName) {
        this.tableName = tableName;
    }

    public abstract String getCreateTableSql();

    public String getTableName() {
        return tableName;
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        if (!tableExists(db, tableName)) {
            db.execSQL(getCreateTableSql());
            return;
        }
        String oldTable = tableName + "_old";
        // Clears any leftover _old table, so the rename below cannot fail on a name that is
        // already taken; the rename then frees the name that getCreateTableSql must create.
        db.execSQL("DROP TABLE IF EXISTS `" + oldTable + "`");
        db.execSQL("ALTER TABLE `" + tableName + "` RENAME TO `" + oldTable + "`");
        db.execSQL(getCreateTableSql());
        Set<String> oldColumns = ColumnsHelper.getColumns(db, oldTable);
        List<String> common = new ArrayList<>();
        // Names come back quoted and in the new table's order. Example: old columns a, b, c and
        // new columns a, b, d give common `a`, `b`, so c is dropped and d takes its default in the
        // copied rows.
        for (String column : ColumnsHelper.getColumns(db, tableName)) {
            if (oldColumns.contains(column)) {
                common.add(column);
            }
        }
        // With no shared column nothing is copied, and the old rows are lost with the dropped
        // table.
        if (!common.isEmpty()) {
            String columns = TextUtils.join(", ", common);
            db.execSQL("INSERT OR IGNORE INTO `" + tableName + "` (" + columns + ") SELECT " + columns
                    + " FROM `" + oldTable + "`");
        }
        db.execSQL("DROP TABLE `" + oldTable + "`");
    }

    static boolean tableExists(SQLiteDatabase db, String table) {
        // The name is passed as a bound argument; any row found means the table exists.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
