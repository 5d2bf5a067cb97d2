/*
 * Reads still go to the base cache while writes wait in the inner queue, so the visible state can
 * lag behind the writes. beginBatch and endBatch only delegate to that queue, and its dispatch
 * replays each stored callback against this cache.
 */
package ru.pelraro.data.cache;

import java.util.List;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Cache whose put, update and remove are queued as callbacks and applied through the ...Now
 * methods when the pending queue dispatches them, followed by one onChanged call.
 */
public abstract class BatchingCache<T extends Comparable<T>, ID> extends BaseCache<T, ID> {
    /**
     * One queue per cache instance carries every put, update and remove, and dispatch applies them
     * in the order of the list it is given.
     */
    private final BatchingCache<T, ID>.PendingOperations batch = new BatchingCache.PendingOperations();

    public BatchingCache(MailboxContext mailboxContext, ResourceObservable resourceObservable) {
        super(mailboxContext, resourceObservable);
    }

    @Override
    public void beginBatch() {
        // Opening and closing are left to the queue, which decides when the pending callbacks
        // reach dispatch.
        this.batch.beginBatch();
    }

    @Override
    public void endBatch() {
        this.batch.endBatch();
    }

    /**
     * The write is deferred, so get() right after put may still miss the item while a batch is
     * open.
     */
    @Override
    public void put(final ID id, final T item) {
        batch.enqueue(new DeferredCallbackQueue.Callback<BatchingCache<T, ID>>() {
            @Override
            public void onResult(BatchingCache<T, ID> target) {
                // The callback goes through putNow rather than the base put, so an override of
                // putNow changes how a queued put is applied.
                target.putNow(id, item);
            }
        });
    }

    /**
     * Overriding put changes how a write is queued, while overriding putNow changes how it is
     * applied once dispatched.
     */
    protected void putNow(ID id, T item) {
        super.put(id, item);
    }

    @Override
    public void update(final T value) {
        // The value is captured as the callback is built, so it is the object passed in here that
        // is applied later.
        batch.enqueue(new DeferredCallbackQueue.Callback<BatchingCache<T, ID>>() {
            @Override
            public void onResult(BatchingCache<T, ID> target) {
                target.updateNow(value);
            }
        });
    }

    protected void updateNow(T item) {
        super.update(item);
    }

    @Override
    public void remove(final ID id) {
        batch.enqueue(new DeferredCallbackQueue.Callback<BatchingCache<T, ID>>() {
            @Override
            public void onResult(BatchingCache<T, ID> target) {
                target.removeIdNow(id);
            }
        });
    }

    /**
     * Takes the id and calls the base remove by id, the step that the remove callback runs on
     * dispatch.
     */
    protected void removeIdNow(ID id) {
        super.remove(id);
    }

    /**
     * Called once per non-empty dispatch, after all queued writes have been applied, never once
     * per write.
     */
    protected abstract void onChanged();


    private class PendingOperations extends DeferredCallbackQueue<BatchingCache<T, ID>> {

        /**
         * An empty callback list applies nothing and skips onChanged, so an empty batch sends no
         * change notice.
         */
        @Override
        protected void dispatch(List<Callback<BatchingCache<T, ID>>> callbacks) {
            // The flag is set only after every callback has run, so an exception from one callback
            // leaves the later ones unrun and skips onChanged; for example, three puts and a
            // remove give four applies and then one onChanged.
            boolean notifyChanges = false;

            if (!callbacks.isEmpty()) {
                for (Callback<BatchingCache<T, ID>> callback : callbacks) {
                    callback.onResult(BatchingCache.this);
                }
                notifyChanges = true;
            }

            if (notifyChanges) {
                BatchingCache.this.onChanged();
            }
        }
    }
}
