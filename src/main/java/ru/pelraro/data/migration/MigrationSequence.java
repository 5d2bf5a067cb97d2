/*
 * Combines several migrations into one by running each of them against the same database in list
 * order.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its migrations one after another, in the order they were added.
 */
public class MigrationSequence implements Migration {
    private final List<Migration> migrations = new ArrayList<>();

    public MigrationSequence() {
    }

    public MigrationSequence(List<Migration> migrations) {
        // Copies the given list, so changing that list afterwards does not change this sequence.
        this.migrations.addAll(migrations);
    }

    public void addMigration(Migration migration) {
        migrations.add(migration);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        for (Migration migration : migrations) {
            // A step that throws ends the loop: the steps after it do not run, and nothing here
            // undoes what the earlier steps changed.
            migration.migrate(db);
        }
    }
}
