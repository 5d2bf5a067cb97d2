/*
 * Runs a shrink job on a repeating alarm. schedule registers a wake-up alarm that broadcasts back
 * to this receiver class. Each delivered broadcast hands a new ShrinkJob, marked urgent and
 * needing the data manager, to the JobDispatcher found through Locator.
 */
package ru.pelraro.logic.shrink.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

public class ShrinkAlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Locator.from(context).locate(JobDispatcher.class)
                    .schedule(new JobParams
                            .JobParamsBuilder(new ShrinkJob())
                            .setDataManagerRequired()
                            .setUrgent()
                            .build());
                    }
    }

    public void schedule(Context context, long startTime, long interval) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = createPendingIntent(context);

        // RTC_WAKEUP reads startTime as wall-clock milliseconds and wakes the device when the
        // alarm fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, interval, pendingIntent);
    }

    private PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, ShrinkAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Only cancels an alarm set by schedule on this same instance; on any other instance both
     * fields are null and nothing happens.
     */
    public void cancel() {
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
