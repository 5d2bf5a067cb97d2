// Stand-in for Firebase JobDispatcher's JobService (the library is not served by Maven Central): an Android
// JobService that Android's JobScheduler starts; it passes each job on to the app's onStartJob/onStopJob and
// hands jobFinished back to the platform.
package com.firebase.jobdispatcher;

/**
 * Extends the platform JobService, where the library's extends Service and is started by its
 * driver.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.getPlatformParameters(), needsReschedule);
    }
}
