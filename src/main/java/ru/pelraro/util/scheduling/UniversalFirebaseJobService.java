/*
 * Entry point for Firebase JobDispatcher jobs. onStartJob decodes JobParams from the job's extras
 * and hands both to a lazily created JobEnqueueDelegate. The delegate's completion callback comes
 * back through onFinished to jobFinished.
 */
package ru.pelraro.util.scheduling;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import ru.pelraro.utils.serialization.SerializationUtils;

public class UniversalFirebaseJobService extends JobService implements JobEnqueueDelegate.JobCompletionCallback<JobParameters> {

    private JobEnqueueDelegate<JobParameters> jobDispatcher;

    @Override
    public boolean onStartJob(JobParameters job) {
        JobParams jobParams = getJobParams(job);
        // The delegate's answer is returned as is. Under the JobService contract, true tells the
        // dispatcher that work is still running until jobFinished is called. Missing extras pass
        // null params on to the delegate.
        return getJobDispatcher().enqueue(job, jobParams);
    }

    @Nullable
    private JobParams getJobParams(JobParameters job) {
        Bundle extras = job.getExtras();
        if (extras != null) {
            return (JobParams) SerializationUtils.deserialize(extras.getByteArray("EXTRA_JOB_PARAMS"));
        }
        return null;
    }

    @Override
    public void onFinished(JobParameters job, boolean needsRetry) {
        finishJob(job, needsRetry);
    }

    public void finishJob(JobParameters job, boolean needsRetry) {
        jobFinished(job, needsRetry);
    }

    public JobEnqueueDelegate<JobParameters> getJobDispatcher() {
        if (jobDispatcher == null) {
            jobDispatcher = new JobEnqueueDelegate<>(getApplicationContext(), "UniversalFirebaseJobService", this);
        }
        return jobDispatcher;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false asks the dispatcher not to retry a job it stopped early.
        return false;
    }

}
