/*
 * A command whose onExecute blocks its thread on a one-shot latch until release() or cancellation
 * counts it down. Because it runs on the "SYNC" executor, that executor stays occupied the whole
 * time. Equality by identity keeps separate locks from being treated as the same command.
 */
package ru.pelraro.logic.cmd;

import android.support.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

import ru.pelraro.arbiter.SyncCacheController;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Holds the single "SYNC" executor until released, so no sync step runs while a locked operation
 * is in progress. Cancelling releases it as well.
 */
@LogConfig(logLevel = Level.D, logTag = "UiLockCommand")
public class UiLockCommand extends Command<Void, Void> {

    private static final Log log = Log.getLog(UiLockCommand.class);

    /**
     * A single count: the first release() opens the latch for good, and later calls change
     * nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    public UiLockCommand() {
        super(null);
    }

    public void release() {
        // May be called before execution starts; onExecute then returns at once without blocking.
        latch.countDown();
    }

    @Override
    protected Void onExecute(CommandContext context) {
        log.d("Lock acquired");
        try {
            latch.await();
        } catch (InterruptedException e) {
            log.d("Lock wait interrupted");
            // Restores the interrupt flag so the executor thread still sees it. The lock then ends
            // even though release() was never called.
            Thread.currentThread().interrupt();
        }
        log.d("Lock released");
        return null;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("SYNC");
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.SelfReusePolicy(this, SyncCacheController.class);
    }

    @Override
    public void onCancelled() {
        // Without this, a cancelled lock would leave onExecute waiting until someone called
        // release().
        release();
    }

    /**
     * Identity equality: two locks are never merged into one.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
