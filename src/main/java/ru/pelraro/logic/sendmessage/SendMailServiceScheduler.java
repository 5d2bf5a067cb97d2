/*
 * The system starts this job, and onStartJob hands the outbox to SendMailService.sendQueue with
 * the application context. It returns false, so the job counts as finished at once.
 */
package ru.pelraro.logic.sendmessage;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Started by the system once a connection is back after a send failed for want of one: the
 * outbox is sent again.
 */
@TargetApi(21)
public class SendMailServiceScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        SendMailService.sendQueue(getApplicationContext());
        // The queue runs on the request arbiter; the job itself has nothing left to do.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule the job when it is stopped before its
        // end.
        return false;
    }
}
