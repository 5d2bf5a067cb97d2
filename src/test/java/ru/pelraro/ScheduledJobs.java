/*
 * For each job Robolectric's scheduler holds, cancels it, builds its JobService through
 * Robolectric and calls onStartJob. The JobParameters are made by reflection from the job's id,
 * extras, transient extras and expedited flag; everything else is null, 0 or false.
 */
package ru.pelraro;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.Constructor;

import org.robolectric.Robolectric;

/**
 * Runs in tests the jobs the app gave the system's job scheduler, which Robolectric keeps but does
 * not start: each pending job leaves the scheduler and its service gets onStartJob with the job's
 * parameters, as the system would do once the job's conditions are met.
 */
public final class ScheduledJobs {

    private ScheduledJobs() {
    }

    /**
     * Starts every pending job once; returns how many were started.
     */
    public static int runPending(Context context) throws Exception {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int started = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Cancelled first, so a job that schedules itself again in onStartJob stays pending
            // for the next call instead of being started twice now.
            scheduler.cancel(job.getId());
            @SuppressWarnings("unchecked")
            Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.buildService(type).create().get();
            // onStartJob's result and any later jobFinished are not followed; the count only says
            // how many jobs were started.
            service.onStartJob(parameters(job));
            started++;
        }
        return started;
    }

    private static JobParameters parameters(JobInfo job) throws Exception {
        // The 13-argument constructor is looked up by its exact parameter types; where no such
        // constructor exists, getConstructor throws NoSuchMethodException.
        Constructor<JobParameters> constructor = JobParameters.class.getConstructor(IBinder.class, String.class, int.class,
                android.os.PersistableBundle.class, android.os.Bundle.class, android.content.ClipData.class, int.class,
                boolean.class, boolean.class, boolean.class, android.net.Uri[].class, String[].class, android.net.Network.class);
        return constructor.newInstance(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                false, job.isExpedited(), false, null, null, null);
    }
}
