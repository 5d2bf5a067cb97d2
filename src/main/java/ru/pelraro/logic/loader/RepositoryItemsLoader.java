/*
 * Wraps a FolderItemsLoader and turns its list into an ItemBatch, keeping token, hasMore and flags
 * as they came. It asks the meta thread provider for details only when the id is an incoming
 * folder and threads are on. Every outcome of that request still reports the items, so the
 * callback is called once per reported load.
 */
package ru.pelraro.logic.loader;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.analytics.cache.FolderLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailFolder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MetaThreadsBatch;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentOperationFactory;
import ru.pelraro.logic.repository.LoadResultCallback;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

/**
 * The same local read as FolderItemsLoader, with the items handed on as an ItemBatch. The inbox's
 * items in thread mode come with its meta threads, placed among them (MetaThreadsSizeCmd), as the
 * common list merges them in (ThreadModeContainer).
 */
public class RepositoryItemsLoader<ID, T extends MailItem<?>> implements LocalLoader<ID, ItemBatch<T>> {

    private final CommonDataManager dataManager;
    private final FolderItemsLoader<ID, T> loader;

    public RepositoryItemsLoader(CommonDataManager dataManager, ContentOperationFactory accessorFactory, FolderLoader<ID, T> container) {
        this.dataManager = dataManager;
        // Built once here, so every load goes through the same FolderItemsLoader.
        this.loader = new FolderItemsLoader<>(dataManager, accessorFactory, container);
    }

    @Override
    public void loadThread(AccessCallBackHolder holder, final ID id, boolean fromCache, int count, final LoadResultCallback<ItemBatch<T>> callback) {
        loader.loadThread(holder, id, fromCache, count, new LoadResultCallback<List<T>>() {
            @Override
            public void onResult(final long token, @Nullable List<T> messages, final boolean hasMore, final ru.pelraro.logic.content.TripleFlags extras) {
                // A null list becomes empty, so the batch never holds null.
                final List<T> items = messages != null ? messages : new ArrayList<T>();
                // A non-Long id never gets details; this threads check takes the application, not
                // the login that PassThroughLoader asks about.
                if (!(id instanceof Long) || !MailFolder.isIncoming((Long) id)
                        || !ThreadPreferenceActivity.isThreadsEnabled(dataManager.getApplication())) {
                    callback.onResult(token, new ItemBatch<>(items), hasMore, extras);
                    return;
                }
                // Its callbacks run on the main thread, like those of the load itself.
                dataManager.getMetaThreadProvider().deleteItems(items).observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<Object>() {
                    @Override
                    public void onDone(Object result) {
                        // Details come only from an OK status, read as a MetaThreadsBatch; any
                        // other status leaves them null.
                        MetaThreadsBatch details = result instanceof CommandStatus.OK
                                ? (MetaThreadsBatch) ((CommandStatus.OK<?>) result).getData() : null;
                        callback.onResult(token, new ItemBatch<>(items, details), hasMore, extras);
                    }

                    // Cancel and error fall back to a batch without details, unlike
                    // FolderItemsLoader, whose cancel reports nothing.
                    @Override
                    public void onCancelled() {
                        callback.onResult(token, new ItemBatch<>(items), hasMore, extras);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onResult(token, new ItemBatch<>(items), hasMore, extras);
                    }
                });
            }
        });
    }
}
