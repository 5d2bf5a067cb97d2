package ru.pelraro.logic.loader;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.analytics.cache.FolderLoader;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentOperationFactory;
import ru.pelraro.logic.repository.ResultCallback2;

/**
 * The same local read as FolderItemsLoader, with the items handed on as an ItemBatch.
 */
public class RepositoryItemsLoader<ID, T extends MailItem<?>> implements ThreadLoader2<ID, ItemBatch<T>> {

    private final FolderItemsLoader<ID, T> loader;

    public RepositoryItemsLoader(CommonDataManager dataManager, ContentOperationFactory accessorFactory, FolderLoader<ID, T> container) {
        this.loader = new FolderItemsLoader<>(dataManager, accessorFactory, container);
    }

    @Override
    public void loadThread(AccessCallBackHolder holder, ID id, boolean fromCache, int count, final ResultCallback2<ItemBatch<T>> callback) {
        loader.loadThread(holder, id, fromCache, count, new ResultCallback2<List<T>>() {
            @Override
            public void onResult(long token, @Nullable List<T> messages, boolean hasMore, ru.pelraro.logic.content.TripleFlags extras) {
                callback.onResult(token, new ItemBatch<>(messages != null ? messages : new ArrayList<T>()), hasMore, extras);
            }
        });
    }
}
