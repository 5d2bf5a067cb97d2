/*
 * Turns a JobParams into a Firebase JobDispatcher Job that targets UniversalFirebaseJobService.
 * The Job is tagged with the job id and carries the serialized params, a retry strategy and a
 * trigger. cancel uses the same tag, so scheduling and cancelling with one id address one job.
 * Periodic jobs are made recurring and always replace a job with the same tag; one-shot jobs
 * replace it only when the params ask for it.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "FirebaseImplJobDispatcher")
public class FirebaseImplJobDispatcher implements JobDispatcher {

    private final static Log log = Log.getLog(FirebaseImplJobDispatcher.class);

    private final FirebaseJobDispatcher dispatcher;

    public FirebaseImplJobDispatcher(Context context) {
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    @Override
    public void schedule(@NonNull JobParams jobParams) {
        Job.Builder builder = dispatcher.newJobBuilder()
                .setService(UniversalFirebaseJobService.class)
                .setTag(jobParams.getId())
                .setExtras(createExtras(jobParams))
                .setRetryStrategy(createRetryPolicy(jobParams))
                .setTrigger(createTrigger(jobParams));
        if (jobParams.isPeriodic()) {
            builder.setReplaceCurrent(true).setRecurring(true);
        } else {
            builder.setReplaceCurrent(jobParams.shouldReplaceCurrent());
        }
        if (jobParams.isNetworkRequired()) {
            // network connection constraint
            builder.setConstraints(new int[] { 2 });
        }
        log.d("Schedule job with parameters " + jobParams);
        dispatcher.a(builder.build());
    }

    @Override
    public void cancel(@NonNull String jobId) {
        dispatcher.cancel(jobId);
    }

    private Bundle createExtras(JobParams jobParams) {
        Bundle extras = new Bundle();
        // The params go under the same extra key that the intent and native dispatchers use, so
        // one JobParams travels the same way whichever backend runs it.
        extras.putByteArray("EXTRA_JOB_PARAMS", SerializationUtils.serialize(jobParams));
        return extras;
    }

    private JobTrigger createTrigger(JobParams jobParams) {
        // The window starts and ends at the delay, so a delay of 30 asks for a run at 30 s with no
        // slack, and a delay of 0 gives the window 0 to 0.
        return Trigger.executionWindow(jobParams.getDelayInSeconds(), jobParams.getDelayInSeconds());
    }

    private RetryStrategy createRetryPolicy(JobParams jobParams) {
        // Only LINEAR maps to the linear default; every other value, null included, gets the
        // exponential default.
        if (jobParams.getRetryStrategy() == JobParams.RetryStrategy.LINEAR) {
            return RetryStrategy.DEFAULT_LINEAR;
        } else {
            return RetryStrategy.DEFAULT_EXPONENTIAL;
        }
    }
}
