/*
 * Runs ORMLite DAO work on one background HandlerThread shared by every instance, and hands each
 * result either to a blocked caller or back to the main thread. A caller wraps a DAO and a
 * ResultLoader in a PendingRequest, records it in a pending set and posts it to the worker
 * handler. The worker runs it, then reads a sync flag packed into the message code. A synchronous
 * request has its CommonResponse stored in a results map, and waiters on a shared lock are woken.
 * Any other request is posted back to this main-looper handler, which dispatches to overridable
 * hooks. A non-SQL failure marks the handler interrupted, fails every pending request and drops
 * the shared looper, so the next instance starts a new thread.
 */
package ru.pelraro.data.cmd.database;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "AsyncDbHandler")
public class AsyncDbHandler extends Handler {

    /**
     * Shared by all instances and guarded by the class monitor. It is set to null after a worker
     * failure, so the next constructor call starts a new HandlerThread.
     */
    private static Looper looper;
    private static final Log log = Log.getLog(AsyncDbHandler.class);
    private final Handler workerHandler;
    private final AtomicInteger requestCounter;
    /**
     * Written on the worker thread after a non-SQL failure and read on calling threads by
     * checkNotInterrupted, hence volatile. Nothing in this class sets it back to false.
     */
    volatile boolean interrupted = false;
    /**
     * Requests that were posted but not yet answered. Guarded by lock, and walked on a fatal
     * failure so that each one still gets an answer.
     */
    private Set<PendingRequest<?, ?>> pendingRequests = new HashSet<PendingRequest<?, ?>>();
    /**
     * Single monitor for pendingRequests and results, and also the object that synchronous callers
     * wait on.
     */
    private final Object lock = new Object();
    /**
     * Finished synchronous results keyed by request id. The worker writes them and the waiting
     * caller removes them.
     */
    private final Map<Integer, CommonResponse<?, ?>> results;

    public AsyncDbHandler() {
        // Asynchronous results are delivered through this handler on the main thread, while the
        // work itself runs on the shared looper below.
        super(Looper.getMainLooper());
        // Class lock, so that two constructors cannot start two threads and so that the worker's
        // reset of looper is seen here.
        synchronized (AsyncDbHandler.class) {
            if (looper == null) {
                log.i("create new ThreadHandler");
                HandlerThread thread = new HandlerThread("AsyncDbHandler");
                thread.start();
                looper = thread.getLooper();
            }
        }
        // Each instance gets its own worker handler, but all of them post to the same thread.
        // Requests from every instance therefore run one at a time.
        workerHandler = createWorkerHandler(looper);
        requestCounter = new AtomicInteger(0);
        results = new HashMap<Integer, CommonResponse<?, ?>>();
    }

    /**
     * Overridable, so a subclass can supply a different worker handler for the given looper.
     */
    protected Handler createWorkerHandler(Looper looper) {
        return new WorkerHandler(looper);
    }


    /**
     * One unit of database work. Its inputs are fixed at creation, and the worker fills in the
     * output field that matches the operation, or error, before handing it back.
     */
    private static class PendingRequest<T, ID> {

        /**
         * Request id from requestCounter, used as the key in results. The operation code travels
         * in Message.what instead.
         */
        final int what;
        final Object payload;
        final Dao<T, ID> dao;
        final QueryBuilder<T, ID> queryBuilder;
        final UpdateBuilder<T, ID> updateBuilder;
        final DeleteBuilder<T, ID> deleteBuilder;
        final T item;
        final Handler handler;
        final ResultLoader<T, ID> loader;

        /**
         * Becomes error, with the real failure as its cause, so a reported error shows both the
         * creating stack and the failing one.
         */
        Throwable trace;
        T result;
        List<T> resultList;
        CommonResponse<T, ID> response;
        int count;
        Throwable error;


        public PendingRequest(Handler handler, int what, Object payload, Dao<T, ID> dao, QueryBuilder<T, ID> q, UpdateBuilder<T, ID> update, DeleteBuilder<T, ID> delete, T item, ResultLoader<T, ID> loader) {
            this.handler = handler;
            this.what = what;
            this.payload = payload;
            this.dao = dao;
            this.queryBuilder = q;
            this.updateBuilder = update;
            this.deleteBuilder = delete;
            this.item = item;
            this.loader = loader;
            // traces the place that creates the request
            trace = new Throwable();
        }

        /**
         * Builds the object handed to a synchronous caller. Without a loader response (another
         * operation, or a failed load) the raw fields and error are packed. Otherwise the loader's
         * response is copied field by field, keeping its own exception and meta, and error is not
         * included.
         */
        private CommonResponse<?, ?> toResponse() {
            if (response == null) {
                return new CommonResponse<T, ID>(resultList, count, result, response, error);
            } else {
                return new CommonResponse<T, ID>(response.list, response.count, response.item, response.obj, response.getException(), response.getMeta());
            }
        }

        public PendingRequest(Handler handler, int what, Object payload, Dao<T, ID> dao, ResultLoader<T, ID> loader) {
            this(handler, what, payload, dao, null, null, null, null, loader);
        }

        /**
         * Each helper runs its single DAO call inside callBatchTasks, so ORMLite executes it as
         * one batch on the worker thread.
         */
        public List<T> query(final PreparedQuery<T> query) throws Exception {
            return dao.callBatchTasks(new Callable<List<T>>() {
                @Override
                public List<T> call() throws Exception {
                    return dao.query(query);
                }
            });
        }

        public int update(final PreparedUpdate<T> update) throws Exception {
            return dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return dao.update(update);
                }
            });
        }

        public int delete(final PreparedDelete<T> delete) throws Exception {
            return dao.callBatchTasks(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return dao.delete(delete);
                }
            });
        }

        public T createIfNotExists(final T entity) throws Exception {
            return dao.callBatchTasks(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    return dao.createIfNotExists(entity);
                }
            });
        }

        /**
         * Calls the loader with the DAO passed in; the worker takes that DAO from the request
         * itself.
         */
        public CommonResponse<T, ID> loadResponse(final Dao<T, ID> dao) throws Exception {
            return dao.callBatchTasks(new Callable<CommonResponse<T, ID>>() {
                @Override
                public CommonResponse<T, ID> call() throws Exception {
                    return loader.load(dao);
                }
            });
        }
    }

    /**
     * Empty hooks that run on the main thread for asynchronous results. A subclass overrides the
     * ones it needs.
     */
    protected void onIntResult(int what, Object payload, int result) {
    }

    protected void onObjectResult(int what, Object payload, Object result) {
    }

    protected void onListResult(int what, Object payload, List<?> result) {
    }


    protected void onResponse(int what, Object payload, CommonResponse<?, ?> result) {
    }

    protected void onRetry(int what, Object payload, int count) {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.what here is the bare operation code. The worker copies it from the handled message
        // and reposts only messages that do not carry the sync flag.
        PendingRequest<?, ?> request = (PendingRequest<?, ?>) msg.obj;
        switch (msg.what) {

            case Operation.CREATE_IF_NOT_EXISTS:
                onObjectResult(request.what, request.payload, request.result);
                break;
            case Operation.QUERY:
                onListResult(request.what, request.payload, request.resultList);
                break;
            case Operation.UPDATE:
                onIntResult(request.what, request.payload, request.count);
                break;
            case Operation.DELETE:
                onRetry(request.what, request.payload, request.count);
                break;
            case Operation.LOAD_RESPONSE:
                onResponse(request.what, request.payload, request.response);
                break;
            default:
                log.w("Unknown message type " + msg.what);
        }
    }

    private <T, ID> void addPending(int what, PendingRequest<T, ID> msg) {
        synchronized (lock) {
            pendingRequests.add(msg);
        }
    }

    private <T, ID> void removePending(PendingRequest<T, ID> msg) {
        synchronized (lock) {
            pendingRequests.remove(msg);
        }
    }

    private <ID, T> void sendRequest(int what, Dao<T, ID> dao, final ResultLoader<T, ID> loader, final int reqId, Object payload) {
        Message msg = Message.obtain();
        msg.what = what;
        PendingRequest<T, ID> request = new PendingRequest<T, ID>(AsyncDbHandler.this, reqId, payload, dao, loader);
        msg.obj = request;
        // Added before posting, so the worker can never finish a request that is not yet in the
        // set.
        addPending(what, request);
        workerHandler.sendMessage(msg);
    }

    /**
     * Executes request synchronously.
     * Locks on {@link #lock} monitor until {@link ResultLoader#load(Dao)} finished.
     * Stores result in {@link #results}
     */
    public <T, ID> CommonResponse<T, ID> executeSync(final Dao<T, ID> dao, final ResultLoader<T, ID> loader) throws IllegalStateException, InterruptedException {
        // Rejects new requests with IllegalStateException once a worker failure has marked this
        // handler.
        checkNotInterrupted();
        // Unique per handler and starting at 1, so concurrent callers never take each other's
        // result.
        int reqId = requestCounter.incrementAndGet();
        sendRequest(withSyncFlag(Operation.LOAD_RESPONSE), dao, loader, reqId, null);
        // Blocks the calling thread. Calling this on the worker's own thread would wait forever,
        // because the request could never run there.
        return awaitResult(reqId);
    }

    private <T, ID> CommonResponse<T, ID> awaitResult(int reqId) throws InterruptedException {
        synchronized (lock) {
            // A loop rather than a single wait, because notifyAll wakes every waiter and only the
            // one whose id is now present may leave. wait releases lock so that storeResult can
            // get in.
            while (!hasResult(reqId)) {
                lock.wait();
            }
            // hasResult and takeResult take the same monitor again, which Java allows because it
            // is already held.
            return takeResult(reqId);
        }

    }

    private <T, ID> CommonResponse<T, ID> takeResult(int reqId) {
        synchronized (lock) {
            return (CommonResponse<T, ID>) results.remove(reqId);
        }
    }

    private boolean hasResult(int reqId) {
        synchronized (lock) {
            return results.containsKey(reqId);
        }

    }

    private void storeResult(int reqId, CommonResponse<?, ?> result) {
        synchronized (lock) {
            results.put(reqId, result);
            // Wakes all waiting callers, and each one checks for its own id.
            lock.notifyAll();
        }
    }

    private void checkNotInterrupted() throws IllegalStateException {
        if (interrupted) {
            throw new IllegalStateException("work thread Interrupted");
        }
    }

    /**
     * Runs on the shared HandlerThread. It executes each request and delivers it back in the
     * finally block whatever happened.
     */
    protected class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PendingRequest<?, ?> request = (PendingRequest<?, ?>) msg.obj;
            try {
                // The sync flag is removed so runRequest sees the plain operation code, for
                // example 0x15 becomes 0x05 (LOAD_RESPONSE).
                runRequest(stripSyncFlag(msg.what), request);
            } catch (SQLException e) {
                String message = "Error while performing SQL request";
                // An SQL failure fails only this request, and the thread keeps serving others.
                request.error = request.trace.initCause(e);
                log.w(message, e);
            } catch (Throwable e) {
                request.error = request.trace.initCause(e);
                // Any other failure is treated as fatal for the whole worker.
                interrupted = true;
                log.w("Non-sql exception during SQL request", e);
            } finally {
                if (interrupted) {
                    log.w("DB Thread interrupted");
                    // Every pending request, this one included, is answered with an error, so no
                    // synchronous caller is left waiting. A request without its own error gets
                    // this request's trace, and each one is stored or posted according to the sync
                    // flag of the message being handled.
                    synchronized (lock) {
                        for (PendingRequest<?, ?> p : pendingRequests) {
                            if (p.error == null) {
                                p.error = request.trace;
                            }
                            if (isSyncFlag(msg.what)) {
                                storeResult(p.what, p.toResponse());
                            } else {
                                Message dupMsg = Message.obtain();
                                dupMsg.what = msg.what;
                                dupMsg.obj = p;
                                request.handler.sendMessage(dupMsg);
                            }
                        }
                        pendingRequests.clear();
                    }
                    // Interrupts the worker thread and clears the shared looper under the class
                    // lock, so the next constructor creates a fresh thread.
                    synchronized (AsyncDbHandler.class) {
                        Thread.currentThread().interrupt();
                        looper = null;
                    }
                } else {
                    // Normal path: the result is made visible before the request leaves the
                    // pending set.
                    if (isSyncFlag(msg.what)) {
                        storeResult(request.what, request.toResponse());
                        removePending(request);
                    } else {
                        // A fresh Message is needed because the looper recycles the handled one
                        // after this method returns.
                        Message dupMsg = Message.obtain();
                        dupMsg.what = msg.what;
                        dupMsg.obj = request;
                        request.handler.sendMessage(dupMsg);
                        removePending(request);
                    }
                }
            }
        }

        /**
         * Stores the outcome in the request field that matches the command. Any exception
         * propagates to handleMessage.
         */
        private <T, ID> void runRequest(int command, PendingRequest<T, ID> request) throws Exception {
            switch (command) {
                case Operation.CREATE_IF_NOT_EXISTS:
                    request.result = request.createIfNotExists(request.item);
                    break;
                case Operation.QUERY:
                    request.resultList = request.query(request.queryBuilder.prepare());
                    break;
                case Operation.UPDATE:
                    request.count = request.update(request.updateBuilder.prepare());
                    break;
                case Operation.DELETE:
                    request.count = request.delete(request.deleteBuilder.prepare());
                    break;
                case Operation.LOAD_RESPONSE:
                    request.response = request.loadResponse(request.dao);
                    break;
                default:
                    AsyncDbHandler.log.w("Unknown message type " + command + " - do nothing");
            }
        }
    }

    /**
     * Bit 0x10 marks a synchronous request. The operation codes 0x01 to 0x05 fit in the low four
     * bits, so LOAD_RESPONSE 0x05 becomes 0x15.
     */
    private static int withSyncFlag(int cmd) {
        return cmd | 0x10;
    }

    /**
     * Keeps the low four bits: 0x15 & 0x0F = 0x05.
     */
    private static int stripSyncFlag(int cmd) {
        return cmd & 0x0F;
    }

    private static boolean isSyncFlag(int cmd) {
        return (cmd & 0x10) == 0x10;
    }

    /**
     * Supplied by callers of executeSync. load runs on the worker thread, and the caller receives
     * a copy of its response.
     */
    public interface ResultLoader<T, ID> {
        CommonResponse<T, ID> load(@NonNull Dao<T, ID> dao) throws SQLException;
    }

    /**
     * Result carrier. Most constructors fill one field and leave the rest null or zero, and equals
     * and hashCode ignore meta.
     */
    public static class CommonResponse<T, ID> {
        private final List<T> list;
        private final int count;
        private final T item;
        private final Object obj;
        private final Throwable exception;

        private final FolderData meta;

        public CommonResponse(List<T> list, int count, T item, Object obj, Throwable exception, FolderData meta) {
            this.list = list;
            this.count = count;
            this.item = item;
            this.obj = obj;
            this.exception = exception;
            this.meta = meta;
        }

        public CommonResponse(List<T> list, int count, T item, Object obj, Throwable exception) {
            this(list, count, item, obj, exception, null);
        }

        public CommonResponse(List<T> list, int count, Object obj) {
            this(list, count, null, obj, null);
        }

        public CommonResponse(List<T> list) {
            this(list, 0, null);
        }

        public CommonResponse(List<T> list, int count) {
            this(list, count, null);
        }

        public CommonResponse(int i) {
            this(null, i, null);
        }

        public CommonResponse(Object obj) {
            this(null, 0, obj);
        }

        public CommonResponse(T item, int count) {
            this(null, count, item, null, null);
        }

        public CommonResponse(Exception e) {
            this(null, 0, null, null, e);
        }

        public CommonResponse(int count, FolderData meta) {
            this(null, count, null, null, null, meta);
        }

        public CommonResponse(Object obj, FolderData meta) {
            this(null, 0, null, obj, null, meta);
        }

        public CommonResponse(FolderData meta) {
            this(null, 0, null, null, null, meta);
        }

        @Nullable
        public List<T> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

        @Nullable
        public Object getObj() {
            return obj;
        }

        @Nullable
        public T getItem() {
            return item;
        }

        public Throwable getException() {
            return exception;
        }

        public boolean hasException() {
            return exception != null;
        }

        /**
         * True whenever no exception is held, even if every other field is empty.
         */
        public boolean isSuccess() {
            return !hasException();
        }

        public FolderData getMeta() {
            return meta;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CommonResponse response = (CommonResponse) o;

            if (count != response.count) {
                return false;
            }
            if (exception != null ? !exception.equals(response.exception) : response.exception != null) {
                return false;
            }
            if (item != null ? !item.equals(response.item) : response.item != null) {
                return false;
            }
            if (list != null ? !list.equals(response.list) : response.list != null) {
                return false;
            }
            if (obj != null ? !obj.equals(response.obj) : response.obj != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = list != null ? list.hashCode() : 0;
            result = 31 * result + count;
            result = 31 * result + (item != null ? item.hashCode() : 0);
            result = 31 * result + (obj != null ? obj.hashCode() : 0);
            result = 31 * result + (exception != null ? exception.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CommonResponse{");
            sb.append("list=").append(Arrays.asList(list));
            sb.append(", count=").append(count);
            sb.append(", item=").append(item);
            sb.append(", obj=").append(obj instanceof Collection ? Arrays.asList(obj) : String.valueOf(obj));
            sb.append(", exception=").append(exception);
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * Operation codes carried in Message.what. They must stay below 0x10 so they do not clash with
     * the sync flag.
     */
    private static interface Operation {
        int CREATE_IF_NOT_EXISTS = 0x01;
        int QUERY = 0x02;
        int UPDATE = 0x03;
        int DELETE = 0x04;
        int LOAD_RESPONSE = 0x05;
    }
}
