/*
 * A callback that receives a FilterAccessor once it has been loaded.
 */
package ru.pelraro.logic.sync;

import ru.pelraro.logic.pushfilters.FilterAccessor;

/**
 * Hears of the push filters once they are loaded.
 */
public interface SyncObserverWrapper {
    void onAccessorLoaded(FilterAccessor accessor);
}
