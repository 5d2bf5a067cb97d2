/*
 * Builds the notice shown while a message waits for approval, on the info channel rather than the
 * sending one. Tapping it fires the CANCEL_WITH_EDIT intent, after which auto-cancel removes it.
 * It carries no action buttons, no sort time and no public version.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderOutdatedType extends NotificationBuilder {

    private static final long serialVersionUID = -5914402968391261062L;

    @Override
    Notification build(Context context, NotificationType notificationType,
                       NotificationHeader header, NotificationContext notificationContext, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelsCompat.from(context).getInfoChannelId());
        String title = context.getResources().getString(R.string.waiting_for_approval);
        CharSequence subText = getNotificationSubText(context, header);
        // Unlike the other builders, the result is returned without BigTextStyle, so it has no
        // expanded big-text view.
        return
                builder
                        .setSmallIcon(R.drawable.ic_status_bar_error)
                        .setContentTitle(title)
                        .setColor(ContextCompat.getColor(context, R.color.contrast_primary))
                        .setContentText(subText)
                        .setAutoCancel(true)
                        .setContentIntent(NotificationAction.CANCEL_WITH_EDIT.create(context, header, notificationType, id).getActionIntent())
                        .build();
    }
}
