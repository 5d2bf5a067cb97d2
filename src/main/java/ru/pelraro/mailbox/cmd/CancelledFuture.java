/*
 * Represents a future that is already cancelled. Observers are told onCancelled through the given
 * executor, and get throws a CancelledException carrying the stored message. cancel has nothing
 * left to stop, so it returns false.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CancelledFuture<R> extends BaseFuture<R> {

    private final String message;

    public CancelledFuture(String message) {
        this.message = message;
    }

    @Override
    public CommandResultFuture<R> observe(RunnableExecutor executor, final CommandResultFuture.CommandCallback<R> observer) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                observer.onCancelled();
            }
        });
        return this;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        throw new CancelledException(new Throwable(message));
    }

    @Override
    public R get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout is ignored because nothing is pending; this throws exactly as get() does.
        return get();
    }

    @Override
    public void cancel() {
        cancel(true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false, as the future is already in its final state.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return true;
    }

    @Override
    public boolean isDone() {
        return true;
    }
}
