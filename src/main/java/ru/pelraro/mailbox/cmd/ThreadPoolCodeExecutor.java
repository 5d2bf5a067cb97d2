/*
 * Adapts a plain ExecutorService to CodeExecutor: each callable runs on the wrapped pool and is
 * handed back as an observable future. The reuse policy and priority arguments are not used.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPoolCodeExecutor implements CodeExecutor {

    private final ExecutorService executor;

    public ThreadPoolCodeExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public <R> CommandResultFuture<R> execute(ReusePolicy reusePolicy, Priority priority, Callable<R> func) {
        // The task is both the Runnable given to the pool and the future returned, so callers
        // observe the same object the pool runs.
        ObservableFutureTask<R> ret = new ObservableFutureTask<R>(func);
        executor.execute(ret);
        return ret;
    }

    @Override
    public void stop() {

    }

    public boolean isPaused() {
        return false;
    }

    @Override
    public void awaitTermination(long timeoutMillis, TimeUnit timeunit) throws InterruptedException {

    }

    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void cancelAll() {

    }

    @Override
    public boolean hasPendingTasks() {
        return false;
    }
}
