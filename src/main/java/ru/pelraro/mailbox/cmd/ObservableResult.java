/*
 * Another name for ObservableFuture, with its own alias of the three-way callback.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Name of {@link ObservableFuture} at the navigation callers.
 */
public interface ObservableResult<R> extends ObservableFuture<R> {

    interface CommandCallback<R> extends CommandResultFuture.CommandCallback<R> {
    }
}
