/*
 * Each notification's id comes from SendMailService.getNotificationId for the letter's generated
 * param id and the notification type. Showing and cancelling with the same pair therefore reach
 * the same notification. showNotification has the type build the notification and posts it only
 * when the type returned one. Cancelled letters go into a static set shared by every instance;
 * markCanceled fills it from this package and isSendingCanceled reads it.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shows and cancels the notifications of the outbox, one per queued letter and notification type,
 * and remembers the letters whose sending the user cancelled.
 */
@LogConfig(logLevel = Level.D, logTag = "SendMessageNotifier")
public class SendMessageNotifier {

    private static final Log log = Log.getLog(SendMessageNotifier.class);
    /**
     * Static and synchronized, so the marks are shared across notifier instances and threads.
     * Nothing here removes an entry, and adding an id twice still leaves one entry.
     */
    private static final Set<Long> canceledParams = Collections.synchronizedSet(new HashSet<Long>());

    private final Context context;

    public SendMessageNotifier(Context context) {
        // The application context is kept, and it outlives any activity that created the notifier.
        this.context = context.getApplicationContext();
    }

    public void showNotification(SendMessagePersistParamsImpl params, NotificationType type, NotificationContext status) {
        // The same letter and type always give the same id, so a new status replaces the shown
        // notification instead of adding a second one.
        int id = SendMailService.getNotificationId(params.getGeneratedParamId(), type);
        Notification notification = type.buildNotification(context, NotificationHeader.from(params), status, id);
        // SENT and LOGOUT build no notification.
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(id, notification);
        } else {
            log.d("No notification for " + type);
        }
    }

    /**
     * Cancels the letter's notifications of the given types, or of every type when all is set.
     */
    public void cancelNotifications(String generatedParamId, String login, boolean all, NotificationType... types) {
        // With all set, the given types are ignored; with all unset and no types, nothing is
        // cancelled. Cancelling an id that shows nothing has no effect.
        NotificationType[] cancelled = all ? NotificationType.values() : types;
        for (NotificationType type : cancelled) {
            NotificationManagerCompat.from(context).cancel(SendMailService.getNotificationId(generatedParamId, type));
        }
        log.d("Notifications of " + login + " cancelled");
    }

    public boolean isSendingCanceled(long paramsId) {
        // True only after markCanceled received this id in the current process, because the set
        // lives in memory only.
        return canceledParams.contains(paramsId);
    }

    static void markCanceled(long paramsId) {
        canceledParams.add(paramsId);
    }
}
