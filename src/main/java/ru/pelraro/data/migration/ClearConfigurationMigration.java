/*
 * Drops the four configuration tables, then resets the stored last request time to -1 through the
 * repository, using this migration's context.
 */
package ru.pelraro.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.config.ConfigurationRepository;

public class ClearConfigurationMigration extends ContextMigration implements Migration {

    protected ClearConfigurationMigration(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // DROP TABLE here has no IF EXISTS, so a missing table raises an error and stops the later
        // drops and the reset.
        db.execSQL("DROP TABLE " + "configuration" + ";");
        db.execSQL("DROP TABLE " + "config_plate" + ";");
        db.execSQL("DROP TABLE " + "string_entries" + ";");
        db.execSQL("DROP TABLE " + "drawable_entries" + ";");

        ConfigurationRepository.saveLastRequestTime(getContext(), -1L);
    }
}
