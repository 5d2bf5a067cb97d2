/*
 * Builds a platform JobInfo for UniversalNativeJobService from a JobParams. It derives the integer
 * job id from the string id, attaches the serialized params as transient extras, and sets timing,
 * network and backoff before handing the job to JobScheduler. cancel derives the id the same way,
 * so it reaches the job that was scheduled with that string.
 */
package ru.pelraro.util.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "NativeJobDispatcher")
@RequiresApi(api = Build.VERSION_CODES.O)
public class NativeJobDispatcher implements JobDispatcher {

    private final static Log log = Log.getLog(NativeJobDispatcher.class);

    private final Context context;
    private final JobScheduler jobScheduler;

    public NativeJobDispatcher(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public void schedule(@NonNull JobParams jobParams) {
        log.d("Schedule job with parameters " + jobParams);
        JobInfo.Builder builder = createJobInfoBuilder(jobParams);
        attachExtras(builder, jobParams);
        configureTiming(builder, jobParams);
        configureNetwork(builder, jobParams);
        configureBackoff(builder, jobParams);
        // schedule replaces any pending job with the same integer id. enqueue instead adds a work
        // item to that job, so several requests can queue behind one id.
        if (jobParams.shouldReplaceCurrent()) {
            jobScheduler.schedule(builder.build());
        } else {
            jobScheduler.enqueue(builder.build(), new JobWorkItem(null));
        }
    }

    @Override
    public void cancel(@NonNull String jobId) {
        jobScheduler.cancel(getJobId(jobId));
    }

    private JobInfo.Builder createJobInfoBuilder(JobParams jobParams) {
        ComponentName componentName = new ComponentName(context, UniversalNativeJobService.class);
        return new JobInfo.Builder(getJobId(jobParams.getId()), componentName);
    }

    private int getJobId(String param) {
        // Equal strings always give equal ints, which is what lets cancel find a job scheduled
        // earlier with the same string id.
        return param.hashCode();
    }

    private void attachExtras(JobInfo.Builder builder, JobParams jobParams) {
        Bundle extras = new Bundle();
        extras.putByteArray("EXTRA_JOB_PARAMS", SerializationUtils.serialize(jobParams));
        // Transient extras are not persisted by the platform with the job.
        builder.setTransientExtras(extras);
    }

    private void configureBackoff(JobInfo.Builder builder, JobParams jobParams) {
        final JobParams.RetryStrategy retryStrategy = jobParams.getRetryStrategy();
        int backoffPolicy;
        if (retryStrategy == JobParams.RetryStrategy.LINEAR) {
            backoffPolicy = JobInfo.BACKOFF_POLICY_LINEAR;
        } else {
            backoffPolicy = JobInfo.BACKOFF_POLICY_EXPONENTIAL;
        }
        // The initial backoff comes from the retry strategy itself. Only LINEAR maps to the linear
        // policy; any other strategy maps to exponential.
        builder.setBackoffCriteria(retryStrategy.getInitialBackoff(), backoffPolicy);
    }

    private void configureTiming(JobInfo.Builder builder, JobParams jobParams) {
        long delayMs = jobParams.getDelayInSeconds() * 1000;
        if (jobParams.isPeriodic()) {
            // The delay becomes the period, and the flex is 0.
            builder.setPeriodic(delayMs, 0);
        } else {
            // One-shot jobs get the same minimum latency and deadline, so the job is due exactly
            // at the delay; for example, a 30 s delay gives 30000 ms for both.
            builder.setMinimumLatency(delayMs);
            builder.setOverrideDeadline(delayMs);
        }
    }

    private void configureNetwork(JobInfo.Builder builder, JobParams jobParams) {
        if (jobParams.isNetworkRequired()) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
    }
}
