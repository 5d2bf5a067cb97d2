package ru.pelraro.data.sqlitehelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the columns a table has in the database, in their order, each quoted so that it goes into
 * SQL as it is (a column may be named by a keyword, e.g. "index"); none for a missing table.
 */
public class ColumnsHelper {

    private ColumnsHelper() {
    }

    public static Set<String> getColumns(SQLiteDatabase db, String tableName) {
        // A LinkedHashSet keeps the table's column order and drops duplicate names.
        Set<String> columns = new LinkedHashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add("`" + cursor.getString(nameIndex) + "`");
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
