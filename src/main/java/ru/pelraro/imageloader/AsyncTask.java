/*
 * Runs doInBackground on a worker thread and delivers progress and the result to the main thread.
 * executeOnExecutor moves a task from PENDING to RUNNING, calls onPreExecute on the caller's
 * thread, and hands a FutureTask wrapping the worker to the chosen executor. The worker's result,
 * or null when the task is cancelled before the worker starts, is posted to a handler on the main
 * looper. That handler calls finish, which fires onPostExecute or onCancelled and sets FINISHED.
 * Each task runs only once, and three shared executors offer serial, bounded-pool and two-thread
 * execution.
 */
package ru.pelraro.imageloader;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = " AsyncTask", logLevel = Level.D)
public abstract class AsyncTask<Params, Progress, Result> {

    private static final Log LOG = Log.getLog(BitmapPool.class);

    @TargetApi(11)
    private static class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

        Runnable active;

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {

                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle; otherwise the running wrapper's finally block picks
            // up the new item.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }

    public enum Status {

        PENDING,

        RUNNING,

        FINISHED,
    }

    /**
     * Names threads "AsyncTask #1", "AsyncTask #2" and so on, counting across every executor that
     * shares this factory.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Holds at most 10 waiting tasks: once the 5 core threads are busy, new work queues here, and
     * the pool grows toward 128 threads only when this queue is full.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);

    /**
     * When all 128 threads are busy and the queue is full, DiscardOldestPolicy drops the oldest
     * queued task to admit the new one, so the dropped task never runs. Threads above the 5 core
     * ones exit after 1 idle second.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE,
            THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    public static final Executor FIXED_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(2, THREAD_FACTORY);

    /**
     * Bound to the main looper, so finish and onProgressUpdate always run on the main thread.
     */
    private final static InternalHandler HANDLER = new InternalHandler(Looper.getMainLooper());

    private static volatile Executor DEFAULT_EXECUTOR = SERIAL_EXECUTOR;

    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when the worker starts, so that exactly one of call() or done() posts the result.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {

        @Override
        public Result call() throws Exception {
            // Set before doInBackground runs, so that done() will not post a second, duplicate
            // result.
            taskInvoked.set(true);

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // postResult returns its argument, so the future's get() yields the same value that
            // was posted.
            return postResult(doInBackground(params));
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        // Called when the future completes, fails or is cancelled. If the worker ran, call() has
        // already posted the result. If the task was cancelled before it started, null is posted
        // so that finish still runs and onCancelled(null) fires.
        @Override
        protected void done() {
            Result result = null;

            try {
                result = get();
                postResultIfNotInvoked(result);
            } catch (final InterruptedException e) {
                LOG.w(e.getMessage());
            } catch (ExecutionException e) {
                // An exception from doInBackground is rethrown unchecked on the thread that
                // completed the future, which is usually the worker thread.
                throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
            } catch (final CancellationException e) {
                postResultIfNotInvoked(null);
            }
        }
    };

    private void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        // Code 0x1 marks a result; the data is a one-element array read back as data[0].
        HANDLER.obtainMessage(0x1, new AsyncTaskResult<Result>(this, result)).sendToTarget();
        return result;
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * The flag is set even when future.cancel returns false, so a result still waiting in the
     * main-thread queue goes to onCancelled instead of onPostExecute.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(final Executor executor, final Params... params) {
        // Only a PENDING task may start; calling a second time throws for both RUNNING and
        // FINISHED.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = Status.RUNNING;

        // Runs on the calling thread before the worker is submitted.
        onPreExecute();

        // Params are stored before submission, so the worker sees them when call() runs.
        worker.params = params;
        executor.execute(future);

        return this;
    }

    protected final void publishProgress(final Progress... values) {
        // Progress published after cancel is dropped, but messages already queued are still
        // delivered.
        if (!isCancelled()) {
            HANDLER.obtainMessage(0x2, new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    private void finish(Result result) {
        // Runs on the main thread through HANDLER, which chooses between the two callbacks using
        // the cancel flag.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {

        Params[] params;

    }

    private static class InternalHandler extends Handler {

        public InternalHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case 0x1:
                    // count holds the owning task; code 0x2 passes the whole progress array
                    // instead.
                    result.count.finish(result.data[0]);
                    break;
                case 0x2:
                    result.count.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    private static class AsyncTaskResult<Data> {
        final AsyncTask count;
        final Data[] data;

        AsyncTaskResult(AsyncTask count, Data... data) {
            this.count = count;
            this.data = data;
        }
    }
}
