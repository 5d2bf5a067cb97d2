/*
 * Starts NetworkAnalyticsService with the init action, then registers a once-a-day alarm that
 * starts the same service with the send-stats action. A failed start skips the scheduling too. An
 * alarm that is already pending is left as it is, so repeated start-ups do not reset the daily
 * timer.
 */
package ru.pelraro.setup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.NetworkAnalyticsService;

/**
 * Starts the service that samples the connection quality, and schedules the daily sending of its
 * statistics.
 */
class NetworkAnalyticsScheduler implements SetUpStep {

    private static final String ACTION_INIT = "init";
    /**
     * Both getService calls below use this action with request code 0, so the FLAG_NO_CREATE check
     * finds the PendingIntent built by an earlier run.
     */
    private static final String ACTION_SEND_STATS = "com.my.mail.send_stats";

    @Override
    public void setUp(MailApplication application) {
        try {
            application.startService(new Intent(application, NetworkAnalyticsService.class).setAction(ACTION_INIT));
        } catch (IllegalStateException e) {
            // Newer platforms refuse starting a service from the background; no sampling then.
            MailApplication.LOG.w("Cannot start network analytics", e);
            return;
        }
        if (PendingIntent.getService(application, 0,
                new Intent(application, NetworkAnalyticsService.class).setAction(ACTION_SEND_STATS),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            // The daily sending is already scheduled; keep its original trigger time.
            return;
        }
        PendingIntent sendStats = PendingIntent.getService(application, 0,
                new Intent(application, NetworkAnalyticsService.class).setAction(ACTION_SEND_STATS),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the first send comes about a day after
        // scheduling and then roughly daily, because the system may batch inexact alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, sendStats);
    }
}
