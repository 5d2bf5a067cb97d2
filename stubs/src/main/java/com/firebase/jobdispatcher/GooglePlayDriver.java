// Stand-in for Firebase JobDispatcher's GooglePlayDriver (the library is not served by Maven Central, and Play
// services are not here): it hands each job on to Android's own JobScheduler, which starts the job's JobService.
// Its job ids are its own (as Play services keeps its jobs apart), so cancelling one of its jobs leaves the
// platform job of the same tag that the app schedules directly.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver {
    private final Context context;
    private final JobScheduler scheduler;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        scheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    int schedule(Job job) {
        int jobId = jobId(job.getTag());
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(jobId) != null) {
            return JobScheduler.RESULT_SUCCESS;
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, job.getService()));
        if (job.getExtras() != null) {
            builder.setTransientExtras(job.getExtras());
        }
        long windowStartMs = job.getTrigger().getWindowStart() * 1000L;
        long windowEndMs = job.getTrigger().getWindowEnd() * 1000L;
        if (job.isRecurring()) {
            // Only the window end sets the period, raised to the platform minimum; the window
            // start is dropped, and the retry strategy is not applied to recurring jobs.
            builder.setPeriodic(Math.max(windowEndMs, JobInfo.getMinPeriodMillis()));
        } else {
            builder.setMinimumLatency(windowStartMs);
            builder.setOverrideDeadline(windowEndMs);
            builder.setBackoffCriteria(job.getRetryStrategy().getInitialBackoffSeconds() * 1000L,
                    job.getRetryStrategy().getPolicy() == RetryStrategy.RETRY_POLICY_LINEAR
                            ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        }
        for (int constraint : job.getConstraints()) {
            if (constraint == Constraint.ON_ANY_NETWORK) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else if (constraint == Constraint.ON_UNMETERED_NETWORK) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            } else if (constraint == Constraint.DEVICE_CHARGING) {
                builder.setRequiresCharging(true);
            }
        }
        return scheduler.schedule(builder.build());
    }

    void cancel(String tag) {
        scheduler.cancel(jobId(tag));
    }

    private static int jobId(String tag) {
        return ("firebase-jobdispatcher:" + tag).hashCode();
    }
}
