/*
 * Runs a cached read inside an access-checked operation and reports through the callback on the
 * main thread. The container supplies the item count, read first and passed on as the token. It
 * also supplies a future list of up to count items. deliver then derives hasMore and the flags
 * from these two. A cancelled read reports nothing, while a failed one reports an empty list.
 */
package ru.pelraro.logic.loader;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.analytics.cache.FolderLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.Accessor;
import ru.pelraro.logic.content.TripleFlags;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentOperationFactory;
import ru.pelraro.logic.repository.LoadResultCallback;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads a container's items from the local caches under the holder's access checks and hands
 * them on as a list: the token is the container's item count, hasMore tells whether more items
 * exist than were read, and the flags are (loaded, not empty, no ads).
 */
@LogConfig(logLevel = Level.D, logTag = "FolderItemsLoader")
public class FolderItemsLoader<ID, T> implements LocalLoader<ID, List<T>> {

    private static final Log log = Log.getLog(FolderItemsLoader.class);

    private final CommonDataManager dataManager;
    private final ContentOperationFactory accessorFactory;
    private final FolderLoader<ID, T> container;

    public FolderItemsLoader(CommonDataManager dataManager, ContentOperationFactory accessorFactory, FolderLoader<ID, T> container) {
        this.dataManager = dataManager;
        this.accessorFactory = accessorFactory;
        this.container = container;
    }

    @Override
    public void loadThread(AccessCallBackHolder holder, final ID id, boolean fromCache, final int count, final LoadResultCallback<List<T>> callback) {
        // The Accessor is handed to an operation built for the holder; the container calls use the
        // checker that access receives.
        accessorFactory.createOperation(holder).execute(new Accessor() {
            @Override
            public void access(AccessCallBackHolder checker) throws AccessibilityException {
                // Read at once, before the items, and held for whichever callback fires.
                final int total = container.count(checker, id);
                CommandResultFuture<List<T>> items = container.loadFromCache(checker, id, count);
                items.observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<List<T>>() {
                    @Override
                    public void onDone(@Nullable List<T> result) {
                        deliver(result, total, count, callback);
                    }

                    @Override
                    public void onCancelled() {
                        log.d("Load of " + id + " cancelled");
                    }

                    @Override
                    public void onError(Exception e) {
                        log.e("Load of " + id + " failed", e);
                        // A failure still reports, as an empty list with the total, which gives
                        // the flags loaded and empty.
                        deliver(null, total, count, callback);
                    }
                });
            }
        });
    }

    protected void deliver(@Nullable List<T> result, int total, int count, LoadResultCallback<List<T>> callback) {
        List<T> items = result != null ? result : new ArrayList<T>();
        callback.onResult(total, items, hasMore(items.size(), total, count), createFlags(items));
    }

    /**
     * With an unknown total (-1) a full read means there may be more.
     */
    static boolean hasMore(int read, int total, int count) {
        // Any negative total counts as unknown. Total 50 with 20 read gives true, and total 20
        // with 20 read gives false. With an unknown total and count 20, 20 read gives true and 12
        // read gives false.
        return total >= 0 ? read < total : read >= count;
    }

    static TripleFlags createFlags(List<?> items) {
        // Loaded is always true, not-empty follows the list, and the third flag is always false.
        return new TripleFlags(true, !items.isEmpty(), false);
    }
}
