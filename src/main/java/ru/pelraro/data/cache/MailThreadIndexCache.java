/*
 * Keeps MailThread values keyed by generated id on top of BatchingCache and sends no change
 * notices of its own; getThread scans the values linearly for a matching getId and returns null
 * when none matches.
 */
package ru.pelraro.data.cache;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Cache to keep thread index
 */
public class MailThreadIndexCache extends BatchingCache<MailThread, Integer> {


    public MailThreadIndexCache(MailboxContext account, ResourceObservable resourceObservable) {
        super(account, resourceObservable);
    }

    @Override
    protected void onChanged() {
    }

    @Override
    protected void addItem(MailThread item) {
        putThread(item);
    }

    public MailThread getThread(String id) {
        for (MailThread thread : getItems().values()) {
            if (thread.getId().equals(id)) {
                return thread;
            }
        }
        return null;
    }

    /**
     * Removes any entry under the generated id before putting, so an updated thread replaces the
     * earlier one.
     */
    protected void putThread(MailThread thread) {
        super.addItem(thread);
        removeIdNow(thread.getGeneratedId());
        putNow(thread.getGeneratedId(), thread);
    }


}
