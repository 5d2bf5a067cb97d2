/*
 * Same flow as the Firebase service, but on the platform JobScheduler from Android O onward.
 * Params are decoded from the job's transient extras and queued through a lazily created
 * JobEnqueueDelegate, which reports completion through onFinished.
 */
package ru.pelraro.util.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import ru.pelraro.utils.serialization.SerializationUtils;

@RequiresApi(api = Build.VERSION_CODES.O)
public class UniversalNativeJobService extends JobService implements JobEnqueueDelegate.JobCompletionCallback<android.app.job.JobParameters> {

    private JobEnqueueDelegate<android.app.job.JobParameters> jobDispatcher;

    @Override
    public boolean onStartJob(android.app.job.JobParameters remoteJobParameters) {
        JobParams jobParams = getJobParams(remoteJobParameters);
        // The delegate's answer is returned as is. Under the JobService contract, true keeps the
        // job open until jobFinished is called from onFinished.
        return getJobDispatcher().enqueue(remoteJobParameters, jobParams);
    }

    @Nullable
    private JobParams getJobParams(JobParameters job) {
        return (JobParams) SerializationUtils.deserialize(job.getTransientExtras().getByteArray("EXTRA_JOB_PARAMS"));
    }

    @Override
    public void onFinished(JobParameters params, boolean needsRetry) {
        jobFinished(params, needsRetry);
    }

    public JobEnqueueDelegate<android.app.job.JobParameters> getJobDispatcher() {
        if (jobDispatcher == null) {
            jobDispatcher =
                    new JobEnqueueDelegate<>(getApplicationContext(), "UniversalNativeJobService", this);
        }
        return jobDispatcher;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false asks the system not to reschedule the job when it is stopped before finishing.
        return false;
    }
}
