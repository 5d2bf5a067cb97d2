/*
 * A namespace with no instances, holding the Provider interface and its in-memory Holder. The
 * Holder's one volatile field is its only state. getFilterAccessor reads it, while updateFilters
 * and setAccessor both replace it, so the last write from any thread wins.
 */
package ru.pelraro.logic.sync;

import android.support.annotation.Nullable;

import ru.pelraro.logic.pushfilters.FilterAccessor;

/**
 * Holds the push filters loaded for the syncs.
 */
public final class FilterAccessors {

    private FilterAccessors() {
    }

    public interface Provider extends SyncController.AccessorWrapper {

        /**
         * The loaded filters, null when they must be loaded (again).
         */
        @Nullable
        FilterAccessor getFilterAccessor();

        /**
         * Replaces the held filters; null drops them, so the next sync loads them anew.
         */
        void updateFilters(@Nullable FilterAccessor accessor);
    }

    /**
     * A provider that keeps the filters in memory.
     */
    public static class Holder implements Provider {
        /**
         * Volatile, so a sync thread sees filters set on another thread without locking. It is
         * null until the first set.
         */
        @Nullable
        private volatile FilterAccessor accessor;

        @Override
        @Nullable
        public FilterAccessor getFilterAccessor() {
            return accessor;
        }

        @Override
        public void updateFilters(@Nullable FilterAccessor accessor) {
            this.accessor = accessor;
        }

        @Override
        public void setAccessor(FilterAccessor accessor) {
            // Same effect as updateFilters; this is the SyncController.AccessorWrapper side of the
            // holder.
            this.accessor = accessor;
        }
    }
}
