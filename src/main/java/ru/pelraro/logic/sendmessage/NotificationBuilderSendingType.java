/*
 * Builds the ongoing progress notification for a message or draft being sent. A builder held in
 * NotificationContext is reused when present. Otherwise a new one is created on the sending
 * channel and given the base cancel action. Every call then resets the icon, colour, title, text
 * and progress, so repeated calls update the one builder in place.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderSendingType extends NotificationBuilder {

    private static final long serialVersionUID = 2380277603714484013L;

    @Override
    Notification build(Context context, NotificationType notificationType,
                       NotificationHeader header, NotificationContext notificationContext, int id) {
        int titleResId;
        if (notificationContext.isDraft()) {
            titleResId = R.string.mapp_save_draft_progress;
        } else {
            titleResId = R.string.notification_sending_message;
        }
        NotificationCompat.Builder sendingBuilder;
        // Actions are added only when a fresh builder is created. A reused builder keeps whatever
        // actions it already holds.
        if (notificationContext.getBuilder() == null) {
            NotificationChannelsCompat channelsCompat = NotificationChannelsCompat.from(context);
            sendingBuilder = new NotificationCompat.Builder(context, channelsCompat.getSendingChannelId());
            addActionsToBuilder(context, notificationType, header, sendingBuilder, getBaseActions(header), id);
        } else {
            sendingBuilder = notificationContext.getBuilder();
        }
        sendingBuilder.setSmallIcon(R.drawable.ic_status_bar_send);

        sendingBuilder.setColor(ContextCompat.getColor(context, R.color.contrast_primary));

        sendingBuilder.setContentTitle(context.getString(titleResId));

        sendingBuilder.setContentText(getNotificationSubText(context, header));

        // Ongoing keeps the notification from being swiped away while sending runs. Alert-once
        // stops each progress update from sounding again.
        sendingBuilder.setOngoing(true);

        sendingBuilder.setOnlyAlertOnce(true);
        // indeterminate progress while the total is unknown
        sendingBuilder.setProgress(notificationContext.getProgressMax(), notificationContext.getProgress(),
                notificationContext.getProgressMax() == 0);
        addTimeToNotification(sendingBuilder, header.getSendParamsId());

        // The current state is captured as the public version before it is wrapped in
        // BigTextStyle.
        sendingBuilder.setPublicVersion(sendingBuilder.build());

        return new NotificationCompat.BigTextStyle(sendingBuilder)
                .setBigContentTitle(context.getString(titleResId))
                .bigText(getNotificationSubText(context, header))
                .setSummaryText(header.getLogin())
                .build();
    }
}
