package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "DirectIntentJobDispatcher")
public class DirectIntentJobDispatcher implements JobDispatcher {

    private static final Log log = Log.getLog(DirectIntentJobDispatcher.class);

    private final Context context;

    public DirectIntentJobDispatcher(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(@NonNull JobParams jobParams) {
        log.d("Schedule job with parameters " + jobParams);
        Intent intent = createServiceIntent();
        putJobParams(intent, jobParams);
        // A periodic job with a positive delay becomes a repeating inexact alarm whose first
        // firing is now and whose interval is the delay. Another positive delay becomes a one-shot
        // alarm that fires once the delay has passed, e.g. 60 s gives 60000 ms from now. Zero or
        // negative delay starts the service immediately, once.
        if (jobParams.isPeriodic() && jobParams.getDelayInSeconds() > 0) {
            getAlarmManager().setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    jobParams.getDelayInSeconds() * 1000,
                    createPendingIntent(intent, jobParams.getId()));
        } else if (jobParams.getDelayInSeconds() > 0) {
            getAlarmManager().set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + jobParams.getDelayInSeconds() * 1000L,
                    createPendingIntent(intent, jobParams.getId()));
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void cancel(@NonNull String jobId) {
        // Cancel rebuilds a PendingIntent with the same request code and the same component.
        // Extras are not part of intent matching, so this finds the alarm set in schedule.
        getAlarmManager().cancel(createPendingIntent(createServiceIntent(), jobId));
    }

    private Intent createServiceIntent() {
        return new Intent(context, UniversalDirectIntentJobService.class);
    }

    private void putJobParams(Intent intent, JobParams jobParams) {
        intent.putExtra("EXTRA_JOB_PARAMS", SerializationUtils.serialize(jobParams));
    }

    private PendingIntent createPendingIntent(Intent intent, String id) {
        // The request code is the id's hash, so jobs with different ids get distinct alarms unless
        // their hashes collide. FLAG_UPDATE_CURRENT replaces the extras of an existing match with
        // the new parameters.
        return PendingIntent.getService(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
