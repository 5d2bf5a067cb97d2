/*
 * Wraps a Callable in a FutureTask and adds observers. observe either queues an observer or, once
 * the task has finished, delivers to it directly; done drains the queue when the task ends.
 * Because the flag and the list share one lock, each observer is delivered to exactly once, from
 * either done or observe. Each callback is posted to the observer's own executor.
 */
package ru.pelraro.mailbox.cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * FutureTask that tells its observers how it ended: done with the result, cancelled, or failed
 * with the exception the callable threw.
 */
public class ObservableFutureTask<R> extends FutureTask<R> implements CommandResultFuture<R> {

    private final List<Observer<R>> observers = new ArrayList<Observer<R>>();
    /**
     * Guarded by the observers lock; once it is true it never goes back, and no entry is added
     * after it is set.
     */
    private boolean finished;

    public ObservableFutureTask(Callable<R> callable) {
        super(callable);
    }

    @Override
    public CommandResultFuture<R> observe(RunnableExecutor executor, CommandResultFuture.CommandCallback<R> observer) {
        Observer<R> entry = new Observer<R>(executor, observer);
        synchronized (observers) {
            // Checked under the same lock that done takes, so an observer added while done runs
            // either lands in the list before the copy or sees finished and is delivered to below;
            // it is never missed and never told twice.
            if (!finished) {
                observers.add(entry);
                return this;
            }
        }
        deliver(entry);
        return this;
    }

    @Override
    public <V> CommandResultFuture<V> map(ResultTransformer<R, V> transformer) {
        return BaseFuture.map(this, transformer);
    }

    @Override
    protected void done() {
        super.done();
        List<Observer<R>> toNotify;
        synchronized (observers) {
            finished = true;
            // The list is copied and cleared under the lock and then delivered outside it, so no
            // callback or executor is called while the lock is held.
            toNotify = new ArrayList<Observer<R>>(observers);
            observers.clear();
        }
        for (Observer<R> entry : toNotify) {
            deliver(entry);
        }
    }

    private void deliver(final Observer<R> entry) {
        // Cancellation is checked first, because a cancelled FutureTask's get throws
        // CancellationException, which would otherwise reach onError.
        if (isCancelled()) {
            entry.executor.post(new Runnable() {
                @Override
                public void run() {
                    entry.callback.onCancelled();
                }
            });
            return;
        }
        R result;
        try {
            result = getDone();
        } catch (final Exception e) {
            entry.executor.post(new Runnable() {
                @Override
                public void run() {
                    entry.callback.onError(e);
                }
            });
            return;
        }
        final R value = result;
        entry.executor.post(new Runnable() {
            @Override
            public void run() {
                entry.callback.onDone(value);
            }
        });
    }

    /**
     * The raw outcome of the finished task: the cause of a failure, not its wrapper. get may be
     * overridden with side effects, so the outcome is read through the base class.
     */
    private R getDone() throws Exception {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return super.get();
                } catch (InterruptedException e) {
                    // The task is already done here, so get returns without waiting; the loop only
                    // retries, and finally restores the flag.
                    interrupted = true;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // Unwraps the cause so that onError gets what the callable threw; a cause that
                    // is an Error rather than an Exception stays wrapped in the
                    // ExecutionException.
                    throw cause instanceof Exception ? (Exception) cause : e;
                } catch (CancellationException e) {
                    throw e;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void cancel() {
        // cancel(true) interrupts the thread running the callable if it has already started.
        cancel(true);
    }

    private static class Observer<R> {
        private final RunnableExecutor executor;
        private final CommandResultFuture.CommandCallback<R> callback;

        Observer(RunnableExecutor executor, CommandResultFuture.CommandCallback<R> callback) {
            this.executor = executor;
            this.callback = callback;
        }
    }
}
