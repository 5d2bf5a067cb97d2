/*
 * Wraps a failure that has already happened. Observers get onError with the stored exception
 * through the given executor. Both get methods throw it wrapped in an ExecutionException, and the
 * future reports done and not cancelled.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FailedFuture<R> extends BaseFuture<R> {

    private final Exception exception;

    public FailedFuture(Exception exception) {
        this.exception = exception;
    }

    @Override
    public CommandResultFuture<R> observe(RunnableExecutor executor, final CommandResultFuture.CommandCallback<R> observer) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                observer.onError(exception);
            }
        });
        return this;

    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        // Each call builds a new ExecutionException around the same stored cause, so callers reach
        // the original through getCause.
        throw new ExecutionException(exception);
    }

    @Override
    public R get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new ExecutionException(exception);
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false, since a finished future cannot be cancelled.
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
