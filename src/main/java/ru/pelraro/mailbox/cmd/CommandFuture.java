package ru.pelraro.mailbox.cmd;

/**
 * Name of {@link ObservableFuture} at the configuration sources.
 */
public interface CommandFuture<R> extends ObservableFuture<R> {
}
