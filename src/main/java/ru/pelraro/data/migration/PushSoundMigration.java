/*
 * Runs PushSoundFileMigration when the default preferences hold the "FILE" push sound and no
 * push_sound_file_name key yet.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;

public class PushSoundMigration extends ContextMigration implements Migration {
    public PushSoundMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        String oldPushSound = "FILE";
        // A missing push_sound reads as the empty string and fails the check. Once the file name
        // key exists, later runs skip the step.
        if (TextUtils.equals(sp.getString("push_sound", ""), oldPushSound) &&
                !sp.contains("push_sound_file_name")) {
            new PushSoundFileMigration(getContext()).migrate(db);
        }
    }
}
