/*
 * Base for commands tied to a scheduled job. A caller stores the job id in the holder, and onDone
 * reads it back and cancels that job through the located JobDispatcher, unless the command itself
 * was cancelled.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

/**
 * A command that runs under a key and may name a scheduled job in its job holder: once the
 * command has run, that job is cancelled. R is what onExecute returns, S the status it carries.
 */
public abstract class ServerCommand<R, S, K> extends Command<K, R> {

    private final Context context;
    /**
     * Created once per command and never replaced, so a holder obtained early still sees an id
     * that is set later.
     */
    private final JobHolder jobHolder = new JobHolder();

    public ServerCommand(K key, Context context) {
        super(key);
        this.context = context.getApplicationContext();
    }

    protected Context getContext() {
        return context;
    }

    public JobHolder getJobHolder() {
        return jobHolder;
    }

    @Override
    protected void onDone() {
        super.onDone();
        String jobId = jobHolder.getJobId();
        // With no id nothing is touched, and a cancelled command leaves its job as it is.
        if (jobId != null && !isCancelled()) {
            Locator.from(context).locate(JobDispatcher.class).cancel(jobId);
        }
    }

    /**
     * The id of the scheduled job the command stands for.
     */
    public static class JobHolder {
        /**
         * Declared volatile, so an id set on one thread is seen by onDone when it runs on another.
         */
        private volatile String jobId;

        public String getJobId() {
            return jobId;
        }

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }
    }
}
