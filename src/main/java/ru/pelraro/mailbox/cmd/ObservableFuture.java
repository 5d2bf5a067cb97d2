package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Future whose outcome is delivered to observers; {@link Command2} is the type the executors
 * return, this is its name at the callers that only observe.
 */
public interface ObservableFuture<R> extends Future<R>, Cancellable {

    /**
     * Observers added after completion are told at once, through the executor.
     */
    Command2<R> observe(RunnableExecutor executor, Command2.CommandCallback<R> observer);

    /**
     * A future of the transformed result; errors and cancellation pass through unchanged.
     */
    <V> Command2<V> map(ResultTransformer<R, V> transformer);

    interface CommandCallback<R> extends Command2.CommandCallback<R> {
    }
}
