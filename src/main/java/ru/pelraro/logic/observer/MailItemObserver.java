/*
 * Specializes the paged loader observer to batches of mail items, adding no behavior of its own.
 */
package ru.pelraro.logic.observer;

import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.repository.PagedLoader;

public class MailItemObserver<T extends MailItem<?>, ID> extends LoaderObserver<ID, ItemBatch<T>> {
    public MailItemObserver(AccessExecutor contentStorage,
                            ObservableContent content,
                            int pageSize, ID token,
                            boolean usingCache,
                            PagedLoader<ID,ItemBatch<T>> loader) {
        // The token becomes the loader identifier, and usingCache becomes the fromCache flag
        // passed on every local read.
        super(contentStorage, content, pageSize, token, usingCache, loader);
    }
}
