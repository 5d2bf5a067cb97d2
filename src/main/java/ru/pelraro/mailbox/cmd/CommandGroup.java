/*
 * Runs a set of child commands at once, blocks until each has reported, then returns a map from
 * every child to its result. Each child has a ResultHolder that starts as NOT_COMPLETED, keeps the
 * child's future so that a group cancel can reach it, and receives the result from the child's
 * callback. A CountDownLatch sized to the number of children lets the executing thread wait. An
 * optional listener set through setCallbacks also hears each child result on its own executor.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Composite command. The result is a map of results of all commands.
 */
@LogConfig(logTag = "SimultaneousCommandGroup", logLevel = Level.W)
public class CommandGroup extends Command {

    private static final Log LOG = Log.getLog(CommandGroup.class);

    private static class ResultHolder {

        private Object result;
        private CommandResultFuture<?> future;

        ResultHolder(Object result) {
            setResult(result);
        }

        void setResult(Object result) {
            this.result = result;
        }

        public void setFuture(CommandResultFuture<?> future) {
            this.future = future;
        }

        public CommandResultFuture<?> getFuture() {
            return future;
        }

        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            return String.valueOf(result);
        }
    }

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Keyed by child command, so equal children collapse into one entry. The latch count is taken
     * from this map's size, not from the argument count.
     */
    private final Map<Command<?, ?>, ResultHolder> holders = new ConcurrentHashMap<Command<?, ?>, ResultHolder>();
    private final CountDownLatch latch;
    private RunnableExecutor callbackExecutor;
    private CommandResultListener resultListener;

    public CommandGroup(Command<?, ?>... commands) {
        super(null);
        for (Command<?, ?> command : commands) {
            // NOT_COMPLETED remains the result for any child that never reports, such as one
            // skipped after cancellation.
            holders.put(command, new ResultHolder(new CommandStatus.NOT_COMPLETED()));
        }
        // With no commands the count is 0, so await returns at once and the result is an empty
        // map.
        latch = new CountDownLatch(holders.size());
    }

    @Nullable
    @Override
    protected Map<Command<?, ?>, Object> onExecute(CommandContext context) {
        return executeAll(context);
    }

    @Nullable
    protected Map<Command<?, ?>, Object> executeAll(CommandContext context) {
        forkJoin(context);
        return joinResults();
    }

    private void forkJoin(CommandContext context) {
        for (Command<?, ?> command : new HashSet<Command<?,?>>(holders.keySet())) {
            startCommand(command, context);
        }
        try {
            // An interrupted wait is only logged and results are joined anyway, so unfinished
            // children appear as NOT_COMPLETED.
            latch.await();
        } catch (InterruptedException e) {
            LOG.e(e.getMessage(), e);
        }
    }

    protected <P, R> void startCommand(final Command<P, R> command, CommandContext context) {
        if (isCancelled()) {
            // A skipped child still counts down so the latch can reach zero.
            latch.countDown();
        } else {
            CommandResultFuture<R> future = command.execute(context);
            holders.get(command).setFuture(future);
            // The direct executor runs the callback on whichever thread completes the child, or
            // inside observe itself if the future is already done.
            future.observe(Dispatchers.directExecutor(), new CommandResultFuture.CommandCallback<R>() {
                @Override
                public void onDone(R result) {
                    onCommandDone(command, result);
                }

                @Override
                public void onCancelled() {
                    // Cancelled and failed children both record null, unless the group itself is
                    // cancelled.
                    onCommandDone(command, (R) null);
                }

                @Override
                public void onError(Exception e) {
                    onCommandDone(command, (R) null);
                }
            });
        }
    }


    private Map<Command<?, ?>, Object> joinResults() {
        Map<Command<?, ?>, Object> ret = new HashMap<Command<?, ?>, Object>();
        for (Map.Entry<Command<?, ?>, ResultHolder> e : holders.entrySet()) {
            ret.put(e.getKey(), e.getValue().result);
        }
        return ret;
    }

    private <T> void onCommandDone(final Command<?, T> command, T result) {
        // The shared read lock lets several children finish at once, while keeping setCallbacks
        // from swapping the executor and listener mid-call.
        lock.readLock().lock();
        try {
            final ResultHolder holder = holders.get(command);
            // The result is stored before countDown, so joinResults sees it once await returns.
            // After the group is cancelled, any late result becomes CANCELLED.
            holder.setResult(isCancelled() ? new CommandStatus.CANCELLED() : result);
            latch.countDown();
            if (resultListener != null) {
                callbackExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(command, (T) holder.getResult());
                    }
                });
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void setCallbacks(RunnableExecutor executor, CommandResultListener listener) {
        lock.writeLock().lock();
        try {
            callbackExecutor = executor;
            resultListener = listener;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        for (ResultHolder holder : holders.values()) {
            // Children that have not started yet have no future and are skipped.
            final CommandResultFuture<?> future = holder.getFuture();
            if (future != null) {
                future.cancel();
            }
        }
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext executorSelector) {
        return executorSelector.getDefaultExecutor();
    }

    public synchronized Map<Command<?, ?>, Object> getResults() {
        // A null result becomes an empty map, and any other map is wrapped read-only.
        Map<Command<?, ?>, Object> raw = (Map<Command<?, ?>, Object>) super.getResult();
        return raw == null ? Collections.<Command<?, ?>, Object>emptyMap() : Collections.unmodifiableMap(raw);
    }

    @Override
    public Object getResult() {
        return getResults();
    }
}
