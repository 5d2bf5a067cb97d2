/*
 * Base class for commands: the future returned by execute starts the subclass's onExecute on the
 * chosen executor, stores the result and always ends with onDone. Cancellation can come from the
 * command or from its future, and the shared cancelled flag makes onCancelled run once either way.
 * equals and hashCode treat same-class commands with equal params as interchangeable, which the
 * reuse policies use.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A unit of work with parameters and a result. execute hands the work to the executor that the
 * command picks from the context; the returned future reports the result, which also stays
 * readable through getResult.
 */
@LogConfig(logLevel = Level.D, logTag = "Command")
public abstract class Command<P, R> implements Cancellable {

    private static final Log LOG = Log.getLog(Command.class);

    private final P params;
    /**
     * These fields are volatile because they are written on the executor thread or by a cancelling
     * thread and read from others.
     */
    private volatile R result;
    private volatile boolean cancelled;
    private volatile CommandResultFuture<R> future;
    /**
     * Starts empty; callers fill it through the returned map, which tolerates concurrent writes.
     */
    private final Map<String, String> paramsForLogger = new ConcurrentHashMap<String, String>();

    public Command(P params) {
        this.params = params;
    }

    public P getParams() {
        return params;
    }

    @Nullable
    protected abstract R onExecute(CommandContext context);

    @NonNull
    protected abstract CodeExecutor selectCodeExecutor(CommandContext context);

    /**
     * Commands are not shared between executions unless they say so.
     */
    @NonNull
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.DefaultReusePolicy();
    }

    protected Priority getPriority() {
        return Priority.MEDIUM;
    }

    public CommandResultFuture<R> execute(CommandContext context) {
        return execute(context, getPriority());
    }

    /**
     * Runs onExecute on the executor picked by selectCodeExecutor. The result is stored before the
     * future completes, so observers can read it from the command as well.
     */
    public CommandResultFuture<R> execute(final CommandContext context, Priority priority) {
        CodeExecutor executor = selectCodeExecutor(context);
        final CommandResultFuture<R> ret = executor.execute(getReusePolicy(), priority, new Callable<R>() {
            @Override
            public R call() throws Exception {
                return executeInternal(context);
            }
        });
        // Kept so that cancel can reach the running work.
        future = ret;
        // The direct executor runs these callbacks on whichever thread completes or cancels the
        // future.
        ret.observe(Dispatchers.directExecutor(), new CommandResultFuture.CommandCallback<R>() {
            @Override
            public void onDone(R r) {
            }

            @Override
            public void onCancelled() {
                // A cancelled future cancels the command too, so its own cleanup runs.
                if (!cancelled) {
                    cancelled = true;
                    Command.this.onCancelled();
                }
            }

            @Override
            public void onError(Exception e) {
                // toString gives the class name and params, e.g. "SyncCommand{params=...}".
                LOG.e("Command " + Command.this + " failed", e);
            }
        });
        return ret;
    }

    private R executeInternal(CommandContext context) {
        try {
            // A command cancelled before it starts skips onExecute and returns whatever result is
            // stored, null unless setResult ran; onDone still runs through the finally.
            if (isCancelled()) {
                return getResult();
            }
            R r = onExecute(context);
            setResult(r);
            return r;
        } finally {
            // In the finally, so onDone also runs when onExecute throws.
            onDone();
        }
    }

    /**
     * Called once on the command's thread when it has finished, also when it was cancelled or
     * failed; overrides look at isCancelled and the result.
     */
    protected void onDone() {
    }

    protected synchronized void setResult(R result) {
        this.result = result;
    }

    public synchronized R getResult() {
        return result;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks the command cancelled without cancelling its future, for a command that stops itself.
     */
    protected void setCancelled(boolean cancelled) {
        // Unlike cancel, this neither calls onCancelled nor touches the future.
        this.cancelled = cancelled;
    }

    @Override
    public void cancel() {
        // A repeated cancel does nothing, so onCancelled runs at most once through this path.
        if (cancelled) {
            return;
        }
        cancelled = true;
        CommandResultFuture<R> f = future;
        if (f != null) {
            f.cancel();
        }
        onCancelled();
    }

    /**
     * Called once when the command is cancelled, from the thread that cancels it.
     */
    protected void onCancelled() {
    }

    public Map<String, String> getParamsForLogger() {
        return paramsForLogger;
    }

    /**
     * Two commands of the same class with equal params are the same work; reuse policies rely on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means a subclass is never equal to its parent, even with equal
        // params.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Command<?, ?> other = (Command<?, ?>) o;
        return params != null ? params.equals(other.params) : other.params == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same class with equal params gives the same hash, and null params
        // add 0.
        return 31 * getClass().hashCode() + (params != null ? params.hashCode() : 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{params=" + params + "}";
    }
}
