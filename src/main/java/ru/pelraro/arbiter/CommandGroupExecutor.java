/*
 * Default executor that runs each callable on a lazily created cached pool and tracks unfinished
 * tasks so they can be cancelled together. A read-write lock separates submission, which takes the
 * read lock, from stop, resume and cancelAll, which take the write lock. A disabled executor
 * answers with a cancelled future. Calls made from the pool's own threads, recognised by the
 * AsyncPoolThread type, bypass the pool and go to a fallback executor. After stop,
 * awaitTermination detaches the pool and waits for it, and a later execute creates a fresh pool.
 */
package ru.pelraro.arbiter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.mailbox.cmd.CancelledFuture;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.DirectCodeExecutor;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CommandGroupExecutor")
public class CommandGroupExecutor implements CodeExecutor {

    private final static Log log = Log.getLog(CommandGroupExecutor.class);

    @Nullable
    private ExecutorService executor;
    /**
     * The read lock covers execute and awaitTermination; the write lock covers resume, stop and
     * cancelAll.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private volatile boolean enabled = true;
    /**
     * Holds tasks that were submitted and are not yet done, cancelled or failed; each task's
     * observer removes it.
     */
    private final Set<ObservableFutureTask> activeTasks = Collections.synchronizedSet(new HashSet<ObservableFutureTask>());
    /**
     * Receives callables submitted from pool threads, together with the caller's reuse policy and
     * priority.
     */
    private final CodeExecutor fallbackExecutor = new DirectCodeExecutor();

    @Override
    public <R> CommandResultFuture<R> execute(ReusePolicy reusePolicy, Priority priority, final Callable<R> callable) {
        // Many submitters can hold the read lock at once, while stop and cancelAll wait until none
        // do.
        lock.readLock().lock();
        try {
            if (!enabled) {
                // Returned instead of throwing, so a caller that submits after stop gets a
                // cancelled future.
                return new CancelledFuture<>("Command group executor was disabled");
            }

            if (!(Thread.currentThread() instanceof AsyncPoolThread)) {
                // reusePolicy and priority are used only on the fallback path; pool submissions
                // ignore them.
                final ObservableFutureTask<R> task = new ObservableFutureTask<R>(callable);
                // The direct dispatcher runs these callbacks on whichever thread completes or
                // cancels the task. Every outcome removes the task from activeTasks.
                task.observe(Dispatchers.directExecutor(), new CommandResultFuture.CommandCallback<R>() {
                    @Override
                    public void onDone(R result) {
                        activeTasks.remove(task);
                    }

                    @Override
                    public void onCancelled() {
                        activeTasks.remove(task);
                    }

                    @Override
                    public void onError(Exception e) {
                        activeTasks.remove(task);
                    }
                });

                // Registered before execute, so the removal in the callback always follows the
                // insertion and a fast task does not linger in the set.
                activeTasks.add(task);
                // Creates a pool on first use or after a shutdown.
                executor = ensureExecutor();
                executor.execute(task);

                return task;
            }
        } finally {
            lock.readLock().unlock();
        }
        // called from a pool thread: run on the fallback executor, outside the lock
        return fallbackExecutor.execute(reusePolicy, priority, callable);
    }

    @Override
    public void resume() {
        lock.writeLock().lock();
        try {
            enabled = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void stop() {
        lock.writeLock().lock();
        try {
            log.i("Shutdown CommandGroup executor");
            // Cleared under the write lock, so no execute call can slip a task in during the
            // shutdown.
            enabled = false;
            if (executor != null) {
                // shutdownNow interrupts running threads and drops queued tasks. The field keeps
                // pointing at the shut-down pool so that awaitTermination can wait on it.
                executor.shutdownNow();
            }

            // Iterates over a copy, because cancelling fires onCancelled, which removes the task
            // from this same set.
            for (ObservableFutureTask task : new ArrayList<>(activeTasks)) {
                task.cancel();
            }
            activeTasks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        final ExecutorService toTerminate;
        lock.readLock().lock();
        try {
            // Nothing to wait for if no pool was ever created or it was already detached.
            if (executor == null) {
                return;
            }
            toTerminate = executor;
            // Detached so the next execute builds a new pool. The wait below runs after unlocking,
            // so stop, resume and cancelAll are not blocked during it.
            executor = null;
        } finally {
            lock.readLock().unlock();
        }
        // Waits until the pool ends or the timeout passes; an interruption propagates as
        // InterruptedException.
        toTerminate.awaitTermination(timeout, timeUnit);
    }

    @Override
    public void cancelAll() {
        lock.writeLock().lock();
        try {
            log.i("Cancel all active futures of CommandGroup executor");
            // Copied for the same reason as in stop. Here the pool stays up and enabled keeps its
            // value.
            for (ObservableFutureTask task : new ArrayList<>(activeTasks)) {
                task.cancel();
            }
            activeTasks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean hasPendingTasks() {
        // Reads the synchronized set without the lock, so the answer can change as soon as it is
        // returned.
        return !activeTasks.isEmpty();
    }

    /**
     * A shut down pool is replaced, even if it is still draining.
     */
    private ExecutorService ensureExecutor() {
        // newCachedThreadPool adds threads on demand and reuses idle ones, so it sets no fixed
        // limit on concurrent tasks.
        if ((executor == null) || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new PoolThreadFactory());
        }
        return executor;
    }

    private static class PoolThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so threads are named ...-Thread-1, -2 and so on.
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            return new AsyncPoolThread(runnable, String.format("Command-Group-Executor-Pool-Thread-%d", threadCounter.getAndIncrement()));
        }
    }

    /**
     * Marker type only: execute checks for it to tell pool threads from other callers.
     */
    private static class AsyncPoolThread extends Thread {

        public AsyncPoolThread(Runnable runnable, String threadName) {
            super(runnable, threadName);
        }
    }
}
