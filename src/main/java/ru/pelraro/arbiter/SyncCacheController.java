/*
 * Cache controller that lets each newly registered DelayTask cancel the previous DelayTask and
 * every sync command registered since. register records SyncMailItemsCommand futures as pending
 * and ignores other command types. On a DelayTask it cancels the earlier delay future with
 * interruption, stores the new one and cancels all pending sync futures. registerWithListener
 * forgets the given future, clears the stored delay task if it is the one being registered, then
 * defers to the base controller. One lock guards the pending set and the stored delay task.
 */
package ru.pelraro.arbiter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.data.cmd.DelayTask;
import ru.pelraro.logic.cmd.SyncMailItemsCommand;
import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SyncCacheController")
public class SyncCacheController extends CacheController {

    private static final Log log = Log.getLog(SyncCacheController.class);
    private final Lock lock = new ReentrantLock();
    /**
     * The current DelayTask and its future; they are replaced by the next DelayTask and cleared
     * when that same command goes through registerWithListener.
     */
    private Command<?, ?> command;
    private Future<?> future;
    private final Set<Future<?>> pendingFutures = new HashSet<>();

    @Override
    public void register(Command<?, ?> command, Future<?> future) {
        lock.lock();
        try {
            if (command instanceof SyncMailItemsCommand) {
                // remember sync futures so that the next delay task can cancel them
                pendingFutures.add(future);
            } else if (command instanceof DelayTask) {
                // cancel previous delayed task
                if (this.future != null) {
                    this.future.cancel(true);
                }
                this.command = command;
                this.future = future;
                // cancel pending commands
                cancelPending();
            }
        } finally {
            lock.unlock();
        }
    }

    private void cancelPending() {
        if (!pendingFutures.isEmpty()) {
            for (Future<?> f : new ArrayList<>(pendingFutures)) {
                // Interrupts running sync work as well as cancelling queued work, then the whole
                // set is emptied.
                f.cancel(true);
            }
            pendingFutures.clear();
        }
    }

    @Override
    public void registerWithListener(Command<?, ?> command, Future<?> future, CommandMonitor.MonitorListener listener) {
        lock.lock();
        try {
            pendingFutures.remove(future);
            // An identity check, so only the stored DelayTask clears the slot; an older one
            // arriving late does not drop a newer one.
            if (this.command == command) {
                this.command = null;
                this.future = null;
            }
            super.registerWithListener(command, future, listener);
        } finally {
            lock.unlock();
        }
    }
}
