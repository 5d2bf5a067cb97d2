/*
 * Future task that carries its Command and the timing set by InstrumentedThreadPool, and reports
 * to an optional CommandMonitor. notifyStarted registers the command with the monitor. Finishing,
 * through either done or get, hands the monitor the command and listener at most once and then
 * clears the monitor reference.
 */
package ru.pelraro.arbiter;

import android.support.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandMonitor;

public class ControllableFutureTask<R> extends PrioritizedFutureTask<R> {

    private final Command<?, R> mCommand;
    /**
     * Nullable; notifyFinished clears it so that a later get or done does not register again.
     */
    private final AtomicReference<CommandMonitor> mCacheControllerRef;
    private final CommandMonitor.MonitorListener mApi;
    /**
     * Both values stay 0 until the pool's hooks set them, so a task run elsewhere keeps 0 for
     * both.
     */
    private long mStartTime = 0L;
    private long mFinishTime = 0L;

    public ControllableFutureTask(Callable<R> callable, Command<?, R> command,
                                  @Nullable CommandMonitor cacheController,
                                  CommandMonitor.MonitorListener api ) {
        super(callable);
        mCommand = command;
        mApi = api;
        mCacheControllerRef = new AtomicReference<CommandMonitor>(cacheController);
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        try {
            return super.get();
        } finally {
            // Runs even when get throws, whether from interruption or from a failed computation.
            notifyFinished();
        }
    }

    @Override
    protected void done() {
        super.done();
        // Both get and done reach notifyFinished; the atomic swap lets only the first call reach
        // the monitor.
        notifyFinished();
    }

    void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    void setFinishTime(long finishTime) {
        mFinishTime = finishTime;
    }

    public Command<?, R> getCommand() {
        return mCommand;
    }

    public long getStartTime() { return  mStartTime; }

    public long getFinishTime() { return  mFinishTime; }

    public void notifyStarted() {
        CommandMonitor controller = mCacheControllerRef.get();
        if (controller != null) {
            // Leaves the reference in place, so finishing still registers with the listener later.
            // After finishing, this finds null and does nothing.
            controller.register(mCommand, this);
        }
    }

    private void notifyFinished() {
        // getAndSet(null) is atomic, so concurrent done and get calls cannot both register.
        @SuppressWarnings("unchecked") CommandMonitor controller = mCacheControllerRef.getAndSet(null);
        if (controller != null) {
            controller.registerWithListener(mCommand, this, mApi);
        }
    }
}
