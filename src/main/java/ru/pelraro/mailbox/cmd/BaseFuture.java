/*
 * Abstract base that supplies map by delegating to the static helper, which chains a transformer
 * onto any CommandResultFuture. The helper wraps the work in an ObservableFutureTask that is run
 * only from the source's completion callback, so the source's result is already settled when it is
 * read. Subclasses provide the rest of CommandResultFuture.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Base of the futures that are not backed by a running task; gives them map.
 */
public abstract class BaseFuture<R> implements CommandResultFuture<R> {

    @Override
    public <V> CommandResultFuture<V> map(ResultTransformer<R, V> transformer) {
        return map(this, transformer);
    }

    /**
     * The transformation runs on the thread that completes the source; cancelling the source
     * cancels the mapped future, and an error of the source fails it with the same exception.
     */
    static <R, V> CommandResultFuture<V> map(final CommandResultFuture<R> source, final ResultTransformer<R, V> transformer) {
        // The callable reads the source's outcome and is started only by the callbacks below, so
        // source.get returns without waiting.
        final ObservableFutureTask<V> mapped = new ObservableFutureTask<V>(new Callable<V>() {
            @Override
            public V call() throws Exception {
                R input;
                try {
                    input = source.get();
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // Unwrapping lets the mapped future fail with the source's own exception
                    // rather than a nested ExecutionException; a cause that is an Error stays
                    // wrapped.
                    throw cause instanceof Exception ? (Exception) cause : e;
                }
                return transformer.transform(input);
            }
        });
        source.observe(Dispatchers.directExecutor(), new CommandResultFuture.CommandCallback<R>() {
            @Override
            public void onDone(R result) {
                mapped.run();
            }

            @Override
            public void onCancelled() {
                mapped.cancel(true);
            }

            @Override
            public void onError(Exception e) {
                // Running the task on error makes source.get throw inside the callable, which
                // records the failure on the mapped future.
                mapped.run();
            }
        });
        return mapped;
    }
}
