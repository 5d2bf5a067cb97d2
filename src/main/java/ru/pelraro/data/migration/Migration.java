/*
 * One upgrade step, run on the open database; a failure is reported as SQLException.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * One step of a database schema upgrade.
 */
public interface Migration {
    void migrate(SQLiteDatabase db) throws SQLException;
}
