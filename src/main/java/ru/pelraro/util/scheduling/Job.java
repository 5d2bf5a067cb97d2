/*
 * Base for serializable units of background work. A subclass supplies equality, hash and a command
 * factory. Each of the three execute variants creates a fresh command and runs it through the
 * app's RequestArbiter. Two of them deliver the outcome to a JobCallback, which folds the command
 * status into a single error flag. The unique id joins the name and the hash code, so equal jobs
 * share an id.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "Job")
public abstract class Job implements Serializable {

    private static final Log LOG = Log.getLog(Job.class);

    @NonNull
    private final String mName;

    public Job(@NonNull String name) {
        mName = name;
    }

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();

    /**
     * For example, the name RemoteExecutionJob with a hash of -42 gives RemoteExecutionJob_-42.
     * The direct intent service derives its pending-intent request code from this id.
     */
    public String getUniqueId() {
        return mName + "_" + hashCode();
    }

    @NonNull
    protected final String getName() {
        return mName;
    }

    protected abstract Command<?, CommandStatus<?>> createCommand(@NonNull Context context);

    public void execute(Context context, JobCallback callback) {
        createCommand(context)
                .execute(RequestArbiter.getInstance(context))
                .observe(Dispatchers.directExecutor(), callback);
    }

    public void execute(Context context) {
        createCommand(context).execute(RequestArbiter.getInstance(context));
    }

    /**
     * Blocks the calling thread until the command future completes. An interruption or execution
     * failure is only logged, and the method then returns normally.
     */
    public void executeWithAwaiting(Context context, JobCallback callback) {
        try {
            createCommand(context)
                    .execute(RequestArbiter.getInstance(context))
                    .observe(Dispatchers.directExecutor(), callback)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            LOG.e("Exception was occur during execution job " + this, e);
        }
    }

    @Override
    public String toString() {
        return "Job{id='" + getUniqueId() + "'}";
    }

    public abstract static class JobCallback implements ObservableFuture.CommandCallback {

        @Override
        public void onDone(Object result) {
            handleStatus((CommandStatus<?>) result);
        }

        public void handleStatus(CommandStatus<?> status) {
            // Any status other than CommandStatus.OK, a null result included, counts as an error.
            onResult(!(status instanceof CommandStatus.OK));
        }

        @Override
        public void onCancelled() {
            // Cancellation is reported as no error.
            onResult(false);
        }

        @Override
        public void onError(Exception e) {
            onResult(true);
        }

        public abstract void onResult(boolean hasError);
    }
}
