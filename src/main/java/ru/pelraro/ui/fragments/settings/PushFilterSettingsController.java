/*
 * Keeps at most one filter load in flight for its subscriber: each load wraps the subscriber in a
 * fresh OnFiltersLoadedListener passed to CommonDataManager, and unsubscribing the previous
 * listener keeps a stale answer away. reload, the SettingsLoader call used by filter observers, is
 * the same as loadFilters. Call cancel when the subscriber stops listening.
 */
package ru.pelraro.ui.fragments.settings;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;

/**
 * Loads the push filters for a subscriber, and again whenever they change.
 */
public class PushFilterSettingsController implements SettingsLoader {

    private final OnFiltersLoadedListener.Subscriber subscriber;
    private final CommonDataManager dataManager;
    /**
     * The listener of the newest load, or null after cancel or before the first load.
     */
    private OnFiltersLoadedListener pendingLoad;

    public PushFilterSettingsController(OnFiltersLoadedListener.Subscriber subscriber, CommonDataManager dataManager) {
        this.subscriber = subscriber;
        this.dataManager = dataManager;
    }

    /**
     * A load still running is dropped: only the newest answer reaches the subscriber.
     */
    public void loadFilters() {
        if (pendingLoad != null) {
            pendingLoad.unsubscribe();
        }
        pendingLoad = new OnFiltersLoadedListener(subscriber);
        dataManager.loadPushFilters(pendingLoad);
    }

    public void cancel() {
        if (pendingLoad != null) {
            pendingLoad.unsubscribe();
            // Cleared so a later cancel or load does not unsubscribe the same listener again.
            pendingLoad = null;
        }
    }

    @Override
    public void reload() {
        loadFilters();
    }
}
