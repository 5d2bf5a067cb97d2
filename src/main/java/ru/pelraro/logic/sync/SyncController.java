/*
 * Gives access to the filter provider of the sync side; AccessorWrapper takes a FilterAccessor
 * once one is available.
 */
package ru.pelraro.logic.sync;

import ru.pelraro.logic.pushfilters.FilterAccessor;

/**
 * The sync side that keeps the push filters background syncs apply to new mail.
 */
public interface SyncController {

    FilterAccessors.Provider getFilterSync();

    /**
     * Takes the filters once they are loaded.
     */
    interface AccessorWrapper {
        /**
         * The accessor is given here, not returned, so the caller decides when it is set.
         */
        void setAccessor(FilterAccessor accessor);
    }
}
