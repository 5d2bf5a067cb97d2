/*
 * Keeps the Context given at construction for subclasses, which reach it through getContext; it
 * holds nothing else.
 */
package ru.pelraro.data.migration;

import android.content.Context;

/**
 * Base of migrations that need the application context (preferences, files).
 */
public abstract class ContextMigration {
    private final Context context;

    protected ContextMigration(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }
}
