/*
 * Runs jobs inside a service and refuses to start a second copy of a job whose unique id is still
 * running. The id is recorded under the lock before the job starts and removed when the job
 * reports its result. After that, the owner's JobCompletionCallback receives the key that was
 * passed to enqueue. Jobs that need CommonDataManager are held back until its initialisation
 * completes.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.arbiter.FailOnErrorObserver;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "JobEnqueueDelegate")
public class JobEnqueueDelegate<K> {

    private final static Log log = Log.getLog(JobEnqueueDelegate.class);

    private final Context context;
    private final String serviceName;
    private final JobCompletionCallback<K> callback;

    // Synchronize all access to fields below
    private final Object lock = new Object();
    /**
     * Unique ids of jobs that have started and not yet reported a result. A job that never calls
     * back keeps its id here and blocks every later enqueue of that id.
     */
    private final Set<String> activeJobIds = new HashSet<>();

    public JobEnqueueDelegate(Context context, String serviceName, JobCompletionCallback<K> callback) {
        this.context = context;
        this.serviceName = serviceName;
        this.callback = callback;
    }

    /**
     * Returns true only when the job was accepted. Null params, or an id already in activeJobIds,
     * give false and start nothing.
     */
    public boolean enqueue(K key, @Nullable JobParams jobParams) {
        if (jobParams != null) {
            return tryEnqueue(new EnqueuedJob<>(key, jobParams));
        } else {
            return false;
        }
    }

    private boolean tryEnqueue(final EnqueuedJob<K> enqueuedJob) {
        synchronized (lock) {
            if (!activeJobIds.contains(enqueuedJob.getJob().getUniqueId())) {
                logWithService(enqueuedJob + " was enqueued");
                activeJobIds.add(enqueuedJob.getJob().getUniqueId());
                // This runs while the lock is held, so a job that finishes synchronously re-enters
                // the lock in removeActiveJob; Java monitors are reentrant, so that call succeeds.
                executeWhenReady(enqueuedJob);
                return true;
            } else {
                logWithService(enqueuedJob.getJob() + " is already active");
                return false;
            }
        }
    }

    private void executeWhenReady(@NonNull final EnqueuedJob<K> enqueuedJob) {
        if (enqueuedJob.getParams().isDataManagerRequired()) {
            CommonDataManager.getInstance(context).observeInit(new FailOnErrorObserver<Object>() {
                @Override
                public void onDone(Object manager) {
                    executeJob(enqueuedJob);
                }
            });
        } else {
            executeJob(enqueuedJob);
        }
    }

    private void executeJob(@NonNull final EnqueuedJob<K> enqueuedJob) {
        enqueuedJob.getJob().execute(context, new Job.JobCallback() {
            @Override
            public void onResult(boolean success) {
                onJobFinished(enqueuedJob, success);
            }
        });
    }

    private void onJobFinished(EnqueuedJob<K> enqueuedJob, boolean success) {
        logWithService(enqueuedJob + " was finished");
        // The id is freed before the callback runs, so the callback can enqueue the same job again
        // and have it accepted.
        removeActiveJob(enqueuedJob);
        callback.onFinished(enqueuedJob.getKey(), success);
    }

    private void removeActiveJob(EnqueuedJob<K> enqueuedJob) {
        synchronized (lock) {
            activeJobIds.remove(enqueuedJob.getJob().getUniqueId());
        }
    }

    private void logWithService(String message) {
        log.d(message + " in service " + serviceName + "@" + System.identityHashCode(callback));
    }

    public interface JobCompletionCallback<K> {

        void onFinished(K key, boolean success);
    }

    private static class EnqueuedJob<K> {

        private final K key;
        private final JobParams params;

        public EnqueuedJob(K key, JobParams params) {
            this.key = key;
            this.params = params;
        }

        public K getKey() {
            return key;
        }

        /**
         * Identity hash of the key, used only to tell keys apart in log lines.
         */
        public String getKeyIdentity() {
            return String.valueOf(System.identityHashCode(key));
        }

        public Job getJob() {
            return params.getJob();
        }

        public JobParams getParams() {
            return params;
        }

        @Override
        public String toString() {
            String identity = getKeyIdentity();
            return params.getJob() + " with key " + identity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EnqueuedJob<?> that = (EnqueuedJob<?>) o;
            // Equality and hashCode look only at the job and ignore the key. Duplicate detection
            // in tryEnqueue uses the job's unique id, not these methods.
            return params.getJob().equals(that.params.getJob());
        }

        @Override
        public int hashCode() {
            return params.getJob().hashCode();
        }
    }
}
