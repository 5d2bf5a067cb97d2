/*
 * Changes no table: migrate ignores the database and only removes the push_sound key from the
 * default shared preferences.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

/**
 * The old settings kept the choice of a sound file only as the value "FILE", without the file:
 * that choice cannot be carried over, so the push sound goes back to its default and the user
 * picks the file again.
 */
public class PushSoundFileMigration extends ContextMigration implements Migration {

    public PushSoundFileMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // apply writes the change to disk in the background, so migrate returns before the file is
        // written. Reads through the same preferences see the removal at once.
        sp.edit().remove("push_sound").apply();
    }
}
