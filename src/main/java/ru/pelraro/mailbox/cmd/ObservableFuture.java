/*
 * The base contract behind every future name in this package: a standard Future that can also be
 * cancelled without arguments, observed on a chosen executor, and mapped into a future of another
 * type. Both methods return CommandResultFuture, so chained calls keep the full type.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Future whose outcome is delivered to observers; {@link CommandResultFuture} is the type the executors
 * return, this is its name at the callers that only observe.
 */
public interface ObservableFuture<R> extends Future<R>, Cancellable {

    /**
     * Observers added after completion are told at once, through the executor.
     */
    CommandResultFuture<R> observe(RunnableExecutor executor, CommandResultFuture.CommandCallback<R> observer);

    /**
     * A future of the transformed result; errors and cancellation pass through unchanged.
     */
    <V> CommandResultFuture<V> map(ResultTransformer<R, V> transformer);

    interface CommandCallback<R> extends CommandResultFuture.CommandCallback<R> {
    }
}
