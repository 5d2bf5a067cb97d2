/*
 * Receives the result of the database command that loads the filters and passes an accessor on to
 * the sync observer wrapper. Each of onDone, onCancelled and onError calls onAccessorLoaded once,
 * so the waiting side always gets a value. Only a successful load is also stored in the accessor
 * wrapper; every other outcome sends a default, all-off accessor and leaves the stored one
 * unchanged.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.sync.SyncController;
import ru.pelraro.logic.sync.SyncObserverWrapper;
import ru.pelraro.mailbox.cmd.CommandResultFuture;

public class LoadFiltersObserver implements CommandResultFuture.CommandCallback<AsyncDbHandler.CommonResponse<PushFilterEntity, Integer>> {

    private final SyncObserverWrapper mSyncObserverWrapper;
    private final SyncController.AccessorWrapper mFiltersAccessorWrapper;

    public LoadFiltersObserver(SyncObserverWrapper syncObserverWrapper, SyncController.AccessorWrapper filtersAccessorWrapper) {
        mSyncObserverWrapper = syncObserverWrapper;
        mFiltersAccessorWrapper = filtersAccessorWrapper;
    }

    @Override
    public void onDone(AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> response) {
        if (DatabaseCommand.isSuccess(response)) {
            // A successful response is expected to carry a FilterAccessor as its object, even
            // though the response is typed for PushFilterEntity.
            FilterAccessor accessor = (FilterAccessor) response.getObj();
            mFiltersAccessorWrapper.setAccessor(accessor);
            mSyncObserverWrapper.onAccessorLoaded(accessor);
        } else {
            // The fallback is a new empty accessor with every group off, so the sync side treats
            // the filters as disabled.
            mSyncObserverWrapper.onAccessorLoaded(new FilterAccessor());
        }
    }

    @Override
    public void onCancelled() {
        mSyncObserverWrapper.onAccessorLoaded(new FilterAccessor());
    }

    @Override
    public void onError(Exception e) {
        mSyncObserverWrapper.onAccessorLoaded(new FilterAccessor());
    }
}
