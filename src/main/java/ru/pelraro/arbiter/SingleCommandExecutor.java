/*
 * Runs commands on a lazily created thread pool, deduplicating self-reusing commands by key and
 * tracking all others until they end. execute takes the read lock, while stop, resume and
 * cancelAll take the write lock, so disabling and mass cancellation never interleave with a
 * submission in progress. Keyed tasks stay in cachedFutures until their monitor reports them
 * finished, and unkeyed tasks stay in activeFutures until a direct callback removes them. Every
 * submitted task stamps lastActivityTime when it completes, is cancelled or fails.
 * awaitTermination detaches the current pool, so the next submission builds a fresh one from the
 * factory.
 */
package ru.pelraro.arbiter;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.Factory;

import ru.pelraro.mailbox.cmd.CancelledFuture;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandMonitor;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SingleCommandExecutor")
public class SingleCommandExecutor implements CodeExecutor {

    private static final Log log = Log.getLog(SingleCommandExecutor.class);

    /**
     * Created on demand by obtainExecutor and set back to null by awaitTermination.
     */
    @Nullable
    private ThreadPoolExecutor executor;
    private final Factory<ThreadPoolExecutor> factory;
    private final ControllerRegistry owner;

    /**
     * Holds the one live task per reuse key, so duplicate submissions share it; entries leave when
     * the monitor finishes, or on cancelAll or stop.
     */
    private final ConcurrentMap<Object, ControllableFutureTask<?>> cachedFutures;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Starts at Long.MAX_VALUE, then holds the wall-clock millis of the latest task completion,
     * cancellation or error.
     */
    private final AtomicLong lastActivityTime = new AtomicLong(Long.MAX_VALUE);
    /**
     * Unkeyed tasks still in flight, kept so stop and cancelAll can cancel them; synchronized
     * because the removal callbacks run on whichever thread completes the task.
     */
    private final Set<ObservableFutureTask> activeFutures;

    private final CommandContext selector;
    /**
     * Volatile and also changed only under the write lock; when false, execute returns an
     * already-cancelled future instead of running anything.
     */
    private volatile boolean enabled;

    public SingleCommandExecutor(Factory<ThreadPoolExecutor> factory, CommandContext selector, ControllerRegistry owner) {
        this.owner = owner;
        this.activeFutures = Collections.synchronizedSet(new HashSet<ObservableFutureTask>());
        this.cachedFutures = new ConcurrentHashMap<>();
        this.factory = factory;
        this.selector = selector;
        enabled = true;
    }

    @Override
    public <R> CommandResultFuture<R> execute(final ReusePolicy cachePolicy, Priority priority, final Callable<R> cmd) {
        // The read lock lets many submitters proceed together while holding off stop and cancelAll
        // until the task is registered and handed to the pool.
        lock.readLock().lock();
        try {
            if (!enabled) {
                return new CancelledFuture<>("Executor " + factory.toString() + " was disabled");
            }
            // For self-reusing commands the policy key is the command itself, and it doubles as
            // the cache key that TaskCallback later removes.
            if (cachePolicy instanceof ReusePolicy.SelfReusePolicy) {
                final Command cmdObj = (Command) cachePolicy.getKey();
                final CommandMonitor monitor = owner.getController(cachePolicy.getControllerKey());
                // The task reports to the monitor for the policy's controller key, and
                // TaskCallback evicts the cache entry once that monitor finishes.
                final ControllableFutureTask task = new ControllableFutureTask(cmd, cmdObj, monitor, new TaskCallback(cmdObj));
                task.setPriority(priority);
                // putIfAbsent makes check and insert one atomic step: of two concurrent
                // submissions with the same key, exactly one task is stored and run, and the task
                // built by the other caller is discarded.
                final ControllableFutureTask prev = cachedFutures.putIfAbsent(cachePolicy.getKey(), task);
                if (prev == null) {
                    // The activity callback is attached before the task runs, so a task that ends
                    // immediately still stamps the time.
                    recordCompletion(task);
                    task.notifyStarted();
                    obtainExecutor().execute(task);
                    return task;
                } else {
                    // reuse the running task and hand the new command's observers over to it
                    copyObservers(cmdObj, prev);
                    return prev;
                }
            } else {
                final PrioritizedFutureTask<R> futureTask = new PrioritizedFutureTask<R>(cmd);
                futureTask.setPriority(priority);
                // The direct executor runs removal on the completing thread, so the set shrinks as
                // soon as the task ends in any of the three ways.
                futureTask.observe(Dispatchers.directExecutor(), new CommandResultFuture.CommandCallback<R>() {
                    @Override
                    public void onDone(R r) {
                        activeFutures.remove(futureTask);
                    }

                    @Override
                    public void onCancelled() {
                        activeFutures.remove(futureTask);
                    }

                    @Override
                    public void onError(Exception e) {
                        activeFutures.remove(futureTask);
                    }
                });
                recordCompletion(futureTask);
                // Added before the pool runs the task: if it were added afterwards, a task that
                // finished first would be removed before being added and then stay in the set.
                activeFutures.add(futureTask);
                obtainExecutor().execute(futureTask);
                return futureTask;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void resume() {
        // Only flips the flag; stop left the pool shut down, and obtainExecutor replaces it on the
        // next execute.
        lock.writeLock().lock();
        try {
            log.i("Run " + factory.toString() + " executor");
            enabled = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void stop() {
        lock.writeLock().lock();
        try {
            log.i("Shutdown " + factory.toString() + " executor");
            // The flag blocks new submissions first, then shutdownNow interrupts the workers and
            // drops queued work, and finally both task sets are cancelled so their holders see
            // cancellation.
            enabled = false;
            if (executor != null) {
                executor.shutdownNow();
            }
            // Iterates over a copy because cancelling fires callbacks that remove entries from the
            // same collections.
            for (ObservableFutureTask future : new ArrayList<>(cachedFutures.values())) {
                future.cancel();
            }
            cachedFutures.clear();
            for (ObservableFutureTask future : new ArrayList<>(activeFutures)) {
                future.cancel();
            }
            activeFutures.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        // The pool is detached under the lock but waited on outside it, so submitters are not
        // blocked for the whole timeout.
        ThreadPoolExecutor exec;
        lock.readLock().lock();
        try {
            if (executor == null) {
                return;
            }
            exec = executor;
            this.executor = null;
        } finally {
            lock.readLock().unlock();
        }
        exec.awaitTermination(timeout, timeUnit);
    }

    /**
     * Called under the read lock, so two submitters may both see null and each create a pool; a
     * shut-down pool is replaced instead of reused.
     */
    private ThreadPoolExecutor obtainExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = factory.create();
        }
        return executor;
    }

    /**
     * When a keyed command is reused, each progress listener on the new command object is added to
     * the running command, so it still gets updates; the observers are copied only when both
     * commands are MailboxObservable.
     */
    private void copyObservers(Command command, ControllableFutureTask oldTask) {
        if (command instanceof MailboxObservable && oldTask.getCommand() instanceof MailboxObservable) {
            MailboxObservable other = (MailboxObservable) command;
            MailboxObservable old = (MailboxObservable) oldTask.getCommand();
            for (ProgressListener obs : (List<ProgressListener>) other.getObservers()) {
                old.addObserver(obs);
            }
        }
    }

    private <R> void recordCompletion(CommandResultFuture<R> task) {
        task.observe(Dispatchers.directExecutor(), new CommandResultFuture.CommandCallback<R>() {
            @Override
            public void onDone(R r) {
                lastActivityTime.set(System.currentTimeMillis());
            }

            @Override
            public void onCancelled() {
                lastActivityTime.set(System.currentTimeMillis());
            }

            @Override
            public void onError(Exception e) {
                lastActivityTime.set(System.currentTimeMillis());
            }
        });
    }

    /**
     * Cancels the same way stop does, but leaves the executor enabled and the pool alive, so later
     * submissions run normally.
     */
    @Override
    public void cancelAll() {
        lock.writeLock().lock();
        try {
            log.i("Cancel all futures from cache of " + factory.toString() + " executor");
            for (ObservableFutureTask future : new ArrayList<>(cachedFutures.values())) {
                future.cancel();
            }
            cachedFutures.clear();
            log.i("Cancel all active futures from " + factory.toString() + " executor");
            for (ObservableFutureTask future : new ArrayList<>(activeFutures)) {
                future.cancel();
            }
            activeFutures.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Looks only at keyed tasks, so unkeyed work in activeFutures does not count; it runs without
     * the lock over the concurrent map's live view.
     */
    @Override
    public boolean hasPendingTasks() {
        for (ObservableFutureTask<?> task : cachedFutures.values()) {
            if (!task.isDone()) {
                return true;
            }
        }
        return false;
    }

    private class TaskCallback implements CommandMonitor.MonitorListener {

        private final Command<?, ?> command;

        public TaskCallback(Command<?, ?> command) {
            this.command = command;
        }

        @Override
        public void onFinished() {
            // The command is the same object the entry was stored under, so the next submission of
            // it starts a new task.
            cachedFutures.remove(command);
        }

        @Override
        public void onCommandFinished(Command<?, ?> command) {
            // The parameter shadows the field: the command handed over by the monitor, not the
            // cached one, runs against this executor's selector.
            command.execute(selector);
        }
    }
}
