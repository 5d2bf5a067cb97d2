/*
 * Extends the mail item observer for search results, so that page requests made before a load
 * finishes are merged into one range.
 */
package ru.pelraro.logic.observer;

import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.repository.PagedLoader;

public class SearchObserver extends MailItemObserver<MailMessage, MailboxSearch> {

    /**
     * Start of the last requested page while a load is pending, or 0 when none is pending.
     */
    private int offset2;

    public SearchObserver(AccessExecutor contentStorage,
                          ObservableContent content,
                          MailContentApi api,
                          int pageSize,
                          MailboxSearch id,
                          boolean usingCache,
                          PagedLoader<MailboxSearch, ItemBatch<MailMessage>> loader) {
        super(contentStorage, content, pageSize, id, usingCache, loader);
    }

    @Override
    protected void loadPage(int offset, int count) {
        // Example: pages at 20 then 40 with count 10 and no finish between them give a second
        // request of 30 items from 20; a lower offset restarts the range there.
        if(offset2 > offset) {
            offset2 = offset;
        }
        int start = offset2 > 0 ? offset2 : offset;
        super.loadPage(start, count + offset - start);
        offset2 = offset;
    }

    @Override
    public void onLoadFinished() {
        // Any finished load ends the merge, so the next loadPage starts at its own offset.
        offset2 = 0;
    }

    @Override
    public void loadMore() {
        // Resets the local read offset to pageSize and clears any merge before refreshing.
        setOffset(0);
        offset2 = 0;
        super.loadMore();
    }
}
