package ru.pelraro.mailbox.cmd;

/**
 * Name of {@link ObservableFuture} at callers that wait for the result.
 */
public interface ResultFuture<R> extends ObservableFuture<R> {
}
