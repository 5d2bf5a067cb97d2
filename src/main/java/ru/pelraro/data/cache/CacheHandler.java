/*
 * Applies batches of cache mutations to one shared CacheRegistry. A Message carries a List of
 * CacheRequest objects in obj. runOperations walks that list in order, and each request's
 * CacheOperation constant forwards it to its own OperationHandler, which calls the matching
 * registry method. Requests run on the main thread when the message is sent through this handler,
 * or at once on the caller's thread through dispatch. Requests in one list take effect in list
 * order, so LOCK_NOTIFICATION and UNLOCK_NOTIFICATION requests wrap whatever lies between them in
 * beginBatch and endBatch.
 */
package ru.pelraro.data.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@SuppressWarnings("unchecked")
@LogConfig(logLevel = Level.D, logTag = "CacheHandler")
public class CacheHandler extends Handler {

    private static final Log log = Log.getLog(CacheHandler.class);

    final CacheRegistry cache;

    public CacheHandler(CacheRegistry cache) {
        // Binding to the main looper makes handleMessage run on the main thread, whichever thread
        // builds this handler.
        super(Looper.getMainLooper());
        this.cache = cache;

        log.v("currentThread =" + Thread.currentThread().getName());
        log.v("cache instance ="+System.identityHashCode(this.cache));
    }

    /**
     * Runs the requests synchronously on the calling thread and skips the message queue; to get
     * main-thread execution, send the message to this handler instead.
     */
    public void dispatch(Message message) {
        runOperations(message);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base Handler implementation does nothing, so this call does not affect the outcome.
        super.handleMessage(msg);
        runOperations(msg);
    }

    @SuppressWarnings("unchecked")
    private void runOperations(Message msg) {

        // obj must hold a List of CacheRequest. Any other type throws ClassCastException, and a
        // null obj fails with NullPointerException when the loop starts.
        List<CacheRequest> requests = (List) msg.obj;
        for (CacheRequest requestElement : requests) {
            requestElement.getOperation().handle(requestElement, cache);
        }
    }

    private static abstract class OperationHandler {
        public abstract <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache);
    }

    public static enum CacheOperation {
        /**
         * Every operation that logs request.clazz needs a non-null class, because the message
         * string is built before log.v is called. The one-argument constructor leaves clazz null,
         * so it suits only operations that read no request field: CLEAR_ALL, LOCK_NOTIFICATION and
         * UNLOCK_NOTIFICATION.
         */
        PUT(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                log.v("put in uicache clazz = " + request.clazz.getSimpleName());
                // PUT reads both key and value from holder, so holder must be non-null.
                cache.put(request.clazz, request.holder.getKey(), request.holder.getValue());
            }
        }), REMOVE(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                log.v("remove from uicache clazz = " + request.clazz.getSimpleName());
                cache.remove(request.clazz, request.holder.getKey());
            }
        }), CHANGE_ID(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                log.v("update id in uicache clazz = " + request.clazz.getSimpleName());
                // Passes the holder's key first and the request's own key second. CHANGE_ID
                // therefore needs the four-argument constructor, the only one that sets both.
                cache.updateId(request.clazz, request.holder.getKey(), request.key);
            }
        }), CLEAR(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                log.v("clear in uicache clazz = " + request.clazz.getSimpleName());
                cache.clear(request.clazz);
            }
        }), CLEAR_ALL(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                cache.clearAll();
            }
        }), UPDATE(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                log.v("update "+request.clazz.getSimpleName());
                // UPDATE hands the whole holder to putEntry rather than splitting it into key and
                // value as PUT does.
                cache.putEntry(request.clazz, request.getHolder());
            }
        }), LOCK_NOTIFICATION(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                cache.beginBatch();
            }
        }), UNLOCK_NOTIFICATION(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                cache.endBatch();
            }
        }), INDEX_COPY(new OperationHandler() {
            @Override
            public <T, ID> void apply(CacheRequest<T, ID> request, CacheRegistry cache) {
                log.v("copy index");
                // INDEX_COPY reads clazz and target, and only the three-argument constructor
                // taking an IndexedCache supplies a target.
                cache.registerCache(request.getClazz(), request.getTarget());
            }
        });

        private final OperationHandler mCacheOperationHandler;

        CacheOperation(OperationHandler cacheOperationHandler) {
            mCacheOperationHandler = cacheOperationHandler;
        }

        public <T, ID> void handle(CacheRequest<T, ID> cacheRequest, CacheRegistry cache) {
            mCacheOperationHandler.apply(cacheRequest, cache);
        }

    }

    /**
     * Immutable description of one cache operation; each constructor fills only some fields and
     * leaves the rest null.
     */
    public static class CacheRequest<T, ID> {
        private final CacheOperation operation;
        private final Class<T> clazz;
        private final CacheEntry<ID, T> holder;

        private final ID key;
        private final IndexedCache<ID, T> target;

        public CacheRequest(CacheOperation operation, CacheEntry<ID, T> holder, ID key,  Class<T> clazz) {
            this.holder = holder;
            this.operation = operation;
            this.key = key;
            this.clazz = clazz;
            this.target = null;
        }

        public CacheRequest(CacheOperation operation, CacheEntry<ID, T> holder, Class<T> clazz) {
            this.operation = operation;
            this.clazz = clazz;
            this.holder = holder;
            this.key = null;
            this.target = null;
        }

        public CacheRequest(CacheOperation operation, Class<T> clazz, IndexedCache<ID, T> target) {
            this.operation = operation;
            this.clazz = clazz;
            this.holder = null;
            this.key = null;
            this.target = target;
        }

        public CacheRequest(CacheOperation operation) {
            this.operation = operation;
            this.clazz = null;
            this.holder = null;
            this.key = null;
            this.target = null;
        }

        @Nullable
        public CacheEntry<ID, T> getHolder() {
            return holder;
        }

        @Nullable
        public Class<T> getClazz() {
            return clazz;
        }

        @Nullable
        public IndexedCache<ID, T> getTarget() {
            return target;
        }

        public CacheOperation getOperation() {
            return operation;
        }


        /**
         * Null unless the request was built with the four-argument constructor.
         */
        public ID getKey() {
            return key;
        }
    }
}
