/*
 * A synchronous executor: it ignores the reuse policy and the priority, and because nothing is
 * ever queued, the lifecycle methods do nothing and hasPendingTasks is always false.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Runs the work at once on the calling thread; the returned future is already finished.
 */
public class DirectCodeExecutor implements CodeExecutor {

    @Override
    public <R> CommandResultFuture<R> execute(ReusePolicy reusePolicy, Priority priority, Callable<R> callable) {
        ObservableFutureTask<R> task = new ObservableFutureTask<R>(callable);
        // run completes the task before it returns, so any observer added later is delivered to
        // right away.
        task.run();
        return task;
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit unit) {
    }

    @Override
    public void cancelAll() {
    }

    @Override
    public boolean hasPendingTasks() {
        return false;
    }
}
