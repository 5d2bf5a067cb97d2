/*
 * Wraps a result that is already available. Observers get onDone with it through the given
 * executor, and get returns it without waiting. cancel returns false because the future is already
 * done.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CompletedFuture<R> extends BaseFuture<R> {
    private final R result;

    public CompletedFuture(R result) {
        this.result = result;
    }

    @Override
    public CommandResultFuture<R> observe(RunnableExecutor executor, final CommandResultFuture.CommandCallback<R> observer) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                observer.onDone(result);
            }
        });
        return this;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        // isInterrupted reads the flag without clearing it, so an interrupted caller gets
        // InterruptedException on every call even though the result is ready.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Unable to get result because current thread is interrupted");
        }
        return result;
    }

    @Override
    public R get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Nothing is pending, so the timeout is ignored.
        return get();
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
