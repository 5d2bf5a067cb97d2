/*
 * Adapts folder item loading to the LocalLoader interface for one item kind. The constructor picks
 * a thread container when the item class is MailThreadRepresentation and a message list container
 * for any other class, then wraps that container in a RepositoryItemsLoader. Every load request is
 * passed straight to that loader.
 */
package ru.pelraro.logic.loader;

import android.content.Context;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.analytics.cache.FolderLoader;
import ru.pelraro.logic.analytics.cache.MessageListContainer;
import ru.pelraro.logic.analytics.cache.ThreadContainer;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentOperationFactory;
import ru.pelraro.logic.repository.LoadResultCallback;

/**
 * Reads the items of one kind (letters or threads) of a folder, choosing the cache by the item
 * class.
 */
public class ThreadItemsSplitter<T extends MailItem<?>> implements LocalLoader<Long, ItemBatch<T>> {

    private final RepositoryItemsLoader<Long, T> loader;

    @SuppressWarnings("unchecked")
    public ThreadItemsSplitter(Context context, CommonDataManager dataManager, Class<T> itemClass) {
        // The choice rests only on class equality, so a subclass of MailThreadRepresentation gets
        // the message list container. The double cast through the wildcard type is needed because
        // neither container is declared with T.
        FolderLoader<Long, T> container = MailThreadRepresentation.class.equals(itemClass)
                ? (FolderLoader<Long, T>) (FolderLoader<Long, ?>) new ThreadContainer(dataManager)
                : (FolderLoader<Long, T>) (FolderLoader<Long, ?>) new MessageListContainer(dataManager);
        this.loader = new RepositoryItemsLoader<>(dataManager, new ContentOperationFactory(dataManager), container);
    }

    @Override
    public void loadThread(AccessCallBackHolder holder, Long id, boolean fromCache, int count, LoadResultCallback<ItemBatch<T>> callback) {
        loader.loadThread(holder, id, fromCache, count, callback);
    }
}
