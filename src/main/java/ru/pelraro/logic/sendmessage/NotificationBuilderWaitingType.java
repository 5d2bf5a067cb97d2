/*
 * Builds the ongoing notification for a message or draft queued to be sent, on the sending
 * channel. It always offers the base cancel action plus RETRY. The summary is wrapped in
 * BigTextStyle with the account as the summary text.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderWaitingType extends NotificationBuilder {

    private static final long serialVersionUID = -2830911065197272533L;

    @Override
    Notification build(Context context, NotificationType notificationType,
                       NotificationHeader header, NotificationContext notificationContext, int id) {
        NotificationChannelsCompat channelsCompat = NotificationChannelsCompat.from(context);
        NotificationCompat.Builder waitingBuilder = new NotificationCompat.Builder(context, channelsCompat.getSendingChannelId());
        waitingBuilder.setSmallIcon(R.drawable.ic_status_bar_send);

        waitingBuilder.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        int titleResId;
        if (notificationContext.isDraft()) {
            titleResId = R.string.notification_waiting_for_send_draft;
        } else {
            titleResId = R.string.notification_waiting_for_send;
        }

        waitingBuilder.setContentTitle(context.getString(titleResId));
        CharSequence subText = getNotificationSubText(context, header);
        waitingBuilder.setContentText(subText);

        // Ongoing, so the user cannot swipe the notification away while the message is still
        // queued.
        waitingBuilder.setOngoing(true);

        // getBaseActions returns a fresh list, so appending RETRY here touches only this
        // notification. Unlike in the error builder, retry is not gated by any context flag.
        ArrayList<NotificationAction> actions = getBaseActions(header);
        actions.add(NotificationAction.RETRY);
        addActionsToBuilder(context, notificationType, header, waitingBuilder, actions, id);
        addTimeToNotification(waitingBuilder, header.getSendParamsId());

        // The public version is built from the plain builder before the big-text style is applied.
        waitingBuilder.setPublicVersion(waitingBuilder.build());

        return new NotificationCompat.BigTextStyle(waitingBuilder)
                .setBigContentTitle(context.getString(titleResId))
                .bigText(subText)
                .setSummaryText(header.getLogin())
                .build();
    }
}
