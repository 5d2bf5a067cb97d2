/*
 * Wraps a future that yields a database CommonResponse and exposes it as a future of that
 * response's item list. Cancellation and state queries go straight to the wrapped future. The two
 * result paths differ. observe() wraps the caller's callback in ResultListCallback, which turns an
 * unsuccessful response into an empty list. get() and get(timeout) return getList() of whatever
 * response arrives, with no success check, and rethrow the wrapped future's exceptions.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.BaseFuture;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandResultFuture.CommandCallback;
import ru.pelraro.mailbox.cmd.RunnableExecutor;

@SuppressWarnings("NullableProblems")
public class ListFutureCommand<R, ID> extends BaseFuture<List<R>> {
    private final CommandResultFuture<AsyncDbHandler.CommonResponse<R, ID>> delegate;

    public ListFutureCommand(@NonNull CommandResultFuture<AsyncDbHandler.CommonResponse<R, ID>> delegate) {
        this.delegate = delegate;
    }

    @Override
    public CommandResultFuture<List<R>> observe(RunnableExecutor executor, CommandCallback<List<R>> callback) {
        // Only the callback is adapted; the executor is passed on unchanged, so callbacks run
        // wherever the wrapped future dispatches them.
        delegate.observe(executor, new ResultListCallback<R, ID>(callback));
        // Returns this adapter and not the wrapped future, so chained calls stay typed as List
        // results.
        return this;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public List<R> get() throws ExecutionException, InterruptedException {
        return getResults();
    }

    @Override
    public List<R> get(long timeout, @NonNull TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        return getResultsWithTimeout(timeout, unit);
    }

    public List<R> getResults() throws InterruptedException, ExecutionException {
        // Blocks on the wrapped future and returns the list as stored in the response, which may
        // be null.
        return delegate.get().getList();
    }

    public List<R> getResultsWithTimeout(long timeout, @NonNull TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit).getList();
    }

    /**
     * Converts response callbacks into list callbacks; cancellation and errors are forwarded as
     * they are.
     */
    private static class ResultListCallback<R, ID> implements CommandResultFuture.CommandCallback<AsyncDbHandler.CommonResponse<R, ID>> {
        private final CommandCallback<List<R>> delegate;

        ResultListCallback(@NonNull CommandCallback<List<R>> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDone(AsyncDbHandler.CommonResponse<R, ID> result) {
            deliverResult(result);
        }

        public void deliverResult(AsyncDbHandler.CommonResponse<R, ID> result) {
            // A response that DatabaseCommand.isSuccess rejects yields an empty list instead of an
            // error, so observers still receive onDone.
            if (DatabaseCommand.isSuccess(result)) {
                delegate.onDone(result.getList());
            } else {
                delegate.onDone(Collections.<R>emptyList());
            }
        }

        @Override
        public void onCancelled() {
            delegate.onCancelled();
        }

        @Override
        public void onError(Exception e) {
            delegate.onError(e);
        }
    }
}
