/*
 * Keeps the latest set of push filters for folder lookups and tells a listener when that set
 * changes. On its first call, startObserving creates a PushFilterSettingsController bound to this
 * delegate and a change observer around it, and registers the observer with CommonDataManager.
 * Every call to startObserving then asks the controller to load filters, and the results come back
 * through onFiltersLoaded. subscribeFilters and unsubscribeFilters register and unregister that
 * observer, and do nothing until startObserving has run once. findFolderFilter searches whichever
 * set was stored last.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.OnFiltersLoadedListener;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterChangedObserver;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.ui.fragments.settings.PushFilterSettingsController;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PushFilterDelegate", logLevel = Level.V)
public class PushFilterDelegate implements OnFiltersLoadedListener.Subscriber {

    private static final Log LOG = Log.getLog(PushFilterDelegate.class);

    @NonNull
    private final CommonDataManager commonDataManager;
    @NonNull
    private final FiltersListener listener;
    private PushFilterChangedObserver filterObserver;
    private PushFilterSettingsController settingsController;
    private FilterAccessor filterAccessor;

    /**
     * The allowanceIndicator argument becomes the listener that onFiltersLoaded notifies.
     */
    public PushFilterDelegate(Context context, @NonNull FiltersListener allowanceIndicator) {
        this.listener = allowanceIndicator;
        this.commonDataManager = CommonDataManager.getInstance(context);
    }

    public void unsubscribeFilters() {
        if (filterObserver != null) {
            commonDataManager.unregisterObserverSafely(filterObserver);
        }
    }

    public void subscribeFilters() {
        if (filterObserver != null) {
            commonDataManager.registerObserverSafely(filterObserver);
        }
    }

    @Override
    public void onFiltersLoaded(FilterAccessor filterAccessor) {
        // Only a different filter set is stored and reported; a reload that is equal to the stored
        // set is dropped without notifying the listener.
        if (isFilterChanged(filterAccessor)) {
            this.filterAccessor = filterAccessor;
            listener.onFiltersChanged();
        }
    }

    private boolean isFilterChanged(FilterAccessor filterAccessor) {
        // True when the new set is non-null and not equal to the stored one, or when the new set
        // is null and the stored one is not. Two nulls give false, so nothing fires.
        return (filterAccessor != null && !filterAccessor.equals(this.filterAccessor)) || filterAccessor == null && this.filterAccessor != null;
    }

    @Override
    public void onFiltersLoadingFailed() {
        // A failed load only logs a warning; the previously stored filters stay in use.
        LOG.w("Cant load push filters");
    }

    public PushFilter findFolderFilter(MailBoxFolder folder) {
        // Returns null before any filters are loaded, or when no FOLDER filter matches;
        // IterableUtils.find returns the first matching item.
        return filterAccessor != null ? IterableUtils.find(filterAccessor.get(PushFilter.Type.FOLDER), new FolderFilterPredicate(folder)) : null;
    }

    public void startObserving() {
        if (settingsController == null) {
            settingsController = new PushFilterSettingsController(this, commonDataManager);
            filterObserver = PushFilterChangedObserver.createFiltersChangeObserver(settingsController);
            subscribeFilters();
        }
        // Filters are loaded on every call, the first one included, so later calls simply reload
        // them.
        settingsController.loadFilters();
    }

    /**
     * Reloads only after startObserving has created the controller; before that it does nothing.
     */
    public void refreshObserving() {
        if (settingsController != null) {
            settingsController.loadFilters();
        }
    }

    interface FiltersListener {
        void onFiltersChanged();
    }

    private static class FolderFilterPredicate implements Predicate<PushFilterItem> {
        private final MailBoxFolder folder;

        public FolderFilterPredicate(MailBoxFolder folder) {
            this.folder = folder;
        }

        @Override
        public boolean evaluate(PushFilterItem pushFilterItem) {
            return matches(pushFilterItem);
        }

        public boolean matches(PushFilterItem item) {
            // A filter matches a folder when both its account equals the folder's account name and
            // its item id equals the folder's id; the item's account and id are dereferenced, so
            // they must be non-null.
            return item.getAccount().equals(folder.getAccountName()) && item.getItemId().equals(folder.getId());
        }
    }

}
