/*
 * Joins the several future interfaces into the one type that executors return, and defines the
 * three-way callback used by observe.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Future of a command's result that delivers it to observers on the executor they choose.
 */
public interface CommandResultFuture<R> extends ObservableFuture<R>, ObservableResult<R>, ResultFuture<R>, CommandFuture<R> {

    /**
     * Exactly one of the methods is called once the future is finished.
     */
    interface CommandCallback<R> {

        void onDone(R result);

        void onCancelled();

        void onError(Exception e);
    }
}
