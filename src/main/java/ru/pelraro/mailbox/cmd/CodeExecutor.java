/*
 * Interface through which Command.execute submits its Callable and receives a CommandResultFuture.
 * stop, resume and cancelAll let the owner halt work, accept work again or clear the queue.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the work of commands; the RequestArbiter hands one out per executor name.
 */
public interface CodeExecutor {

    /**
     * Submits the work; the reuse policy may hand back a future that is already running the same
     * command instead of starting a new one.
     */
    <R> CommandResultFuture<R> execute(ReusePolicy reusePolicy, Priority priority, Callable<R> callable);

    /**
     * Accepts work again after stop.
     */
    void resume();

    /**
     * Refuses new work and cancels what is queued or running.
     */
    void stop();

    void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;

    /**
     * Cancels what is queued or running but keeps accepting work.
     */
    void cancelAll();

    boolean hasPendingTasks();
}
