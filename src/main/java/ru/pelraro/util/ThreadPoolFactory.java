/*
 * Each factory method builds one executor type with the shared keep-alive and a fresh priority
 * queue, so pools never share a queue. It then passes the executor through prepare, which decides
 * from the core and maximum counts whether idle core threads may end.
 */
package ru.pelraro.util;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.AlwaysLogExecutor;
import ru.pelraro.arbiter.AnalyticsExecutor;
import ru.pelraro.arbiter.InstrumentedThreadPool;
import ru.pelraro.arbiter.PriorityRunnable;
import ru.pelraro.arbiter.SlowRequestExecutor;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.PrioritizedBlockingQueue;

/**
 * Builds the arbiter's thread pools. Every pool takes its tasks from a priority queue, so a
 * reprioritized task moves in the queue; idle threads end after the keep-alive time.
 */
public final class ThreadPoolFactory {

    private static final long KEEP_ALIVE_SECONDS = 30L;

    private ThreadPoolFactory() {
    }

    /**
     * Fixed-size pool that reports tracked requests to analytics and samples connection quality.
     */
    public static ThreadPoolExecutor createBoundedPool(Context context, int threads) {
        // Core and maximum are both threads, so prepare leaves core threads alive for the pool's
        // lifetime.
        return prepare(new AnalyticsExecutor(context, threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                createQueue(), "Bounded"), threads, threads);
    }

    /**
     * Pool of up to maxThreads threads named after namePrefix, at the given thread priority.
     */
    public static ThreadPoolExecutor createNamedPool(Context context, int coreThreads, int maxThreads, int priority, String namePrefix) {
        // The constructor gets maxThreads twice. coreThreads only reaches prepare, where being
        // below maxThreads turns core timeout on.
        return prepare(new InstrumentedThreadPool(context, maxThreads, maxThreads, priority, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                createQueue(), namePrefix), coreThreads, maxThreads);
    }

    /**
     * Single-thread pool for IMAP sessions; every loggable IMAP request is reported.
     */
    public static ThreadPoolExecutor createImapPool(Context context) {
        return prepare(new AlwaysLogExecutor(context, 1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                createQueue(), "Imap"), 1, 1);
    }

    /**
     * Fixed-size pool that reports requests running longer than a second.
     */
    public static ThreadPoolExecutor createPool(Context context, int threads) {
        return prepare(new SlowRequestExecutor(context, threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                createQueue(), "Pool"), threads, threads);
    }

    @SuppressWarnings("unchecked")
    private static BlockingQueue<Runnable> createQueue() {
        // The raw cast lets the prioritized queue, typed by its own priority and task types, stand
        // in where ThreadPoolExecutor wants a queue of Runnable.
        return (BlockingQueue) new PrioritizedBlockingQueue<Priority, PriorityRunnable>();
    }

    /**
     * With an unbounded queue a pool never grows past its core size, so the core is the maximum
     * and threads above coreThreads are let go when idle.
     */
    private static ThreadPoolExecutor prepare(ThreadPoolExecutor executor, int coreThreads, int maxThreads) {
        // True lets every idle thread, core ones included, end after KEEP_ALIVE_SECONDS, which
        // must be above zero for this call. createNamedPool(ctx, 2, 4, ...) gets true;
        // createPool(ctx, 4) gets false and keeps its four threads.
        executor.allowCoreThreadTimeOut(coreThreads < maxThreads);
        return executor;
    }
}
