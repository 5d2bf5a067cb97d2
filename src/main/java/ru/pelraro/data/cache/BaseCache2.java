package ru.pelraro.data.cache;

import java.util.List;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Cache whose put, update and remove are queued as callbacks and applied through the ...Now
 * methods when the pending queue dispatches them, followed by one onChanged call.
 */
public abstract class BaseCache2<T extends Comparable<T>, ID> extends BaseCache<T, ID> {
    private final BaseCache2<T, ID>.PendingOperations batch = new BaseCache2.PendingOperations();

    public BaseCache2(MailboxContext mailboxContext, ResourceObservable resourceObservable) {
        super(mailboxContext, resourceObservable);
    }

    @Override
    public void beginBatch() {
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
        batch.enqueue(new DeferredCallbackQueue.Callback<BaseCache2<T, ID>>() {
            @Override
            public void onResult(BaseCache2<T, ID> target) {
                target.putNow(id, item);
            }
        });
    }

    protected void putNow(ID id, T item) {
        super.put(id, item);
    }

    @Override
    public void update(final T value) {
        batch.enqueue(new DeferredCallbackQueue.Callback<BaseCache2<T, ID>>() {
            @Override
            public void onResult(BaseCache2<T, ID> target) {
                target.updateNow(value);
            }
        });
    }

    protected void updateNow(T item) {
        super.update(item);
    }

    @Override
    public void remove(final ID id) {
        batch.enqueue(new DeferredCallbackQueue.Callback<BaseCache2<T, ID>>() {
            @Override
            public void onResult(BaseCache2<T, ID> target) {
                target.removeIdNow(id);
            }
        });
    }

    protected void removeIdNow(ID id) {
        super.remove(id);
    }

    /**
     * Called once per non-empty dispatch, after all queued writes have been applied, never once
     * per write.
     */
    protected abstract void onChanged();


    private class PendingOperations extends DeferredCallbackQueue<BaseCache2<T, ID>> {

        /**
         * An empty callback list applies nothing and skips onChanged, so an empty batch sends no
         * change notice.
         */
        @Override
        protected void dispatch(List<Callback<BaseCache2<T, ID>>> callbacks) {
            boolean notifyChanges = false;

            if (!callbacks.isEmpty()) {
                for (Callback<BaseCache2<T, ID>> callback : callbacks) {
                    callback.onResult(BaseCache2.this);
                }
                notifyChanges = true;
            }

            if (notifyChanges) {
                BaseCache2.this.onChanged();
            }
        }
    }
}
