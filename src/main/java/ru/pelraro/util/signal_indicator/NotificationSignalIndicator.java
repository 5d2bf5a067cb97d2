/*
 * Shows the current connection quality as an ongoing notification. Each quality change builds a
 * notification with the icon and label for that quality and the notifier's title. It is posted
 * under the notifier's id, so later changes replace it instead of adding more. cancel removes it
 * by the same id, and instances are made only through create.
 */
package ru.pelraro.util.signal_indicator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.my.mail.R;

import ru.pelraro.util.connection_class.ConnectionQualityMonitor;
import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationSignalIndicator implements ConnectionQualityMonitor.QualityListener {

    public static NotificationSignalIndicator create(Context context, SignalIndicatorManager.SignalIndicatorNotifier notifier) {
        return new NotificationSignalIndicator(context, notifier);
    }

    private final Context context;

    private final SignalIndicatorManager.SignalIndicatorNotifier notifier;

    private NotificationSignalIndicator(Context context, SignalIndicatorManager.SignalIndicatorNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    @Override
    public void onQualityChanged(ConnectionQuality connectionQuality) {
        NotificationInfo notificationInfo = createInfo(connectionQuality);
        // The compat builder is given the sending channel id from NotificationChannelsCompat.
        String channelId = NotificationChannelsCompat.from(context).getSendingChannelId();
        final Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(notificationInfo.getTitle())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(notificationInfo.getIcon())
                .setContentText(notificationInfo.getText()).build();
        // The flags are added after build, which marks the notification as ongoing and keeps it
        // from being cleared by the user.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        getNotificationManager(context).notify(notificationInfo.getId(), notification);
    }

    /**
     * UNKNOWN and any value not listed share the unknown icon and label. The id and title always
     * come from the notifier.
     */
    protected NotificationInfo createInfo(ConnectionQuality connectionQuality) {
        switch (connectionQuality) {
            case EXCELLENT:
                return new NotificationInfo(notifier.getId(), R.drawable.signal_level_excellent,"Excellent", notifier.getTitle());
            case GOOD:
                return new NotificationInfo(notifier.getId(), R.drawable.signal_level_good,"Good", notifier.getTitle());
            case MODERATE:
                return new NotificationInfo(notifier.getId(), R.drawable.signal_level_moderate,"Moderate", notifier.getTitle());
            case POOR:
                return new NotificationInfo(notifier.getId(), R.drawable.signal_level_poor,"Poor", notifier.getTitle());
            case UNKNOWN:
            default:
                return new NotificationInfo(notifier.getId(), R.drawable.signal_level_unknown,"Unknown", notifier.getTitle());
        }
    }

    public void cancel() {
        // Uses the same notifier id that onQualityChanged posted under.
        getNotificationManager(context).cancel(notifier.getId());
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
