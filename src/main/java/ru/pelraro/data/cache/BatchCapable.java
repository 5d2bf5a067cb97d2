package ru.pelraro.data.cache;

/**
 * A component that is able to group coupled update operations into a single batch.
 * <p/>
 * Nested batch operations are possible.
 * Internally a counter of opened batches is used. Batch is considered open if counter
 * value is greater than zero. Closing a batch decreases this value.
 * Batch of 0 size means that no enclosing batch was created or all the opened batches are closed
 *
 * @see ru.pelraro.data.cache.DeferredCallbackQueue
 */
public interface BatchCapable {

    /**
     * Each call must be matched by one endBatch call.
     */
    void beginBatch();

    /**
     * Closing the outermost batch is what lets queued work run.
     */
    void endBatch();

}
