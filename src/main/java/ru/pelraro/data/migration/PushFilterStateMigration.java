/*
 * For each push filter group with state 0, sets state to true on the push_filter_item rows that
 * share its item_type.
 */
package ru.pelraro.data.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class PushFilterStateMigration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query("push_filter_group", new String[]{"item_type"}, "state == 0", null, null, null, null);
        while (cursor.moveToNext()) {
            enableFilterItems(db, cursor.getString(0));
        }
        cursor.close();
    }

    /**
     * groupId holds an item_type value read from the group table, and it is matched against the
     * items' item_type column.
     */
    public void enableFilterItems(SQLiteDatabase db, String groupId) {
        ContentValues values = new ContentValues();
        values.put("state", true);

        db.update("push_filter_item", values, "`" + "item_type" + "` = ?", new String[]{groupId});
    }
}
