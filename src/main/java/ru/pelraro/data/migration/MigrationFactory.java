/*
 * Turns a set of version steps into one runnable migration. A subclass adds each step as a graph
 * edge through the Builder. createMigration then asks the graph for the chain between two versions
 * and wraps that chain in a MigrationSequence.
 */
package ru.pelraro.data.migration;

import android.content.Context;

import java.util.List;

/**
 * Knows the migration steps between database versions and chains the shortest way from one
 * version to another. Subclasses name the steps in collectMigrations.
 */
public abstract class MigrationFactory {
    private final Context context;

    protected MigrationFactory(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract void collectMigrations(Builder builder);

    /**
     * The steps from one version to the other, as one migration; throws
     * DirectedAcyclicGraph.PathNotFoundException when no chain of steps joins them.
     */
    public Migration createMigration(int fromVersion, int toVersion) {
        // A fresh Builder is made on each call, so collectMigrations runs every time and no graph
        // is kept between calls.
        Builder builder = new Builder();
        collectMigrations(builder);
        List<Migration> path = builder.graph.getPath(fromVersion, toVersion);
        return new MigrationSequence(path);
    }

    public static class Builder {
        private final DirectedAcyclicGraph<Integer, Migration> graph = new DirectedAcyclicGraph<>();

        public Builder add(Migration migration, int fromVersion, int toVersion) {
            graph.addEdge(fromVersion, toVersion, migration);
            // Returns itself so that calls can be chained.
            return this;
        }
    }
}
