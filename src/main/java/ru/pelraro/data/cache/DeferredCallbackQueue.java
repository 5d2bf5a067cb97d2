package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Counter-based batching queue
 */
public abstract class DeferredCallbackQueue<T> implements BatchCapable {
    /**
     * Number of open batches; callbacks are only dispatched when it is zero.
     */
    private int batchDepth = 0;
    private final List<Callback<T>> pending = new ArrayList<>();

    @Override
    public void beginBatch() {
        batchDepth++;
    }

    @Override
    public void endBatch() {
        // Extra endBatch calls keep the depth at zero instead of going negative, and each one
        // flushes again.
        if (batchDepth > 0) {
            batchDepth--;
        }
        if (batchDepth == 0) {
            flush();
        }
    }

    /**
     * Returns true when no batch is open.
     */
    public boolean isIdle() {
        return batchDepth == 0;
    }

    /**
     * Adds the {@link ru.pelraro.data.cache.DeferredCallbackQueue.Callback} to the list of pending
     * calls and dispatches all pending calls unless a batch is open.
     */
    public void enqueue(Callback<T> callback) {
        pending.add(callback);
        if (isIdle()) {
            flush();
        }
    }

    /**
     * The list is cleared after dispatch, so dispatch must not keep the list it receives.
     */
    private void flush() {
        dispatch(pending);
        pending.clear();
    }

    protected abstract void dispatch(List<Callback<T>> pending);


    public static interface Callback<T> {
        void onResult(T result);
    }
}
