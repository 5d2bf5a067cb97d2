/*
 * Builds the failure notification on the sending channel. It is titled for either a draft or a
 * message, and shows the error text or, when there is none, the recipient and subject summary. Tap
 * and button behaviour depend on NotificationContext flags. No-auth opens the account check and
 * adds no buttons; otherwise RETRY is offered unless the send is marked not retryable. The result
 * uses BigTextStyle with the account as the summary.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.push.NotificationChannelsCompat;

public class NotificationBuilderErrorType extends NotificationBuilder {

    private static final long serialVersionUID = 5078537493954232536L;

    @Override
    Notification build(Context context, NotificationType notificationType,
                       NotificationHeader header, NotificationContext notificationContext, int id) {
        NotificationChannelsCompat channelsCompat = NotificationChannelsCompat.from(context);
        NotificationCompat.Builder errorBuilder = new NotificationCompat.Builder(context, channelsCompat.getSendingChannelId());

        errorBuilder.setSmallIcon(R.drawable.ic_status_bar_error);

        errorBuilder.setColor(ContextCompat.getColor(context, R.color.contrast_primary));
        int titleResId;
        if (notificationContext.isDraft()) {
            titleResId = R.string.notification_draft_sending_error;
        } else {
            titleResId = R.string.notification_sending_error;
        }
        // A null or empty error text falls back to the shared summary line.
        CharSequence subText = TextUtils.isEmpty(notificationContext.getErrorText())
                ? getNotificationSubText(context, header) : notificationContext.getErrorText();

        errorBuilder.setContentTitle(context.getString(titleResId));
        errorBuilder.setContentText(subText);
        errorBuilder.setSubText(header.getLogin());

        List<NotificationAction> actions = new ArrayList<>(getBaseActions(header));
        if (!notificationContext.isNotRetryable()) {
            actions.add(NotificationAction.RETRY);
        }
        // In the no-auth branch the action list is built but never attached, so only the tap
        // intent remains. Auto-cancel removes the notification once it is tapped.
        if (notificationContext.isNoAuth()) {
            errorBuilder.setContentIntent(createOnNoAuthIntent(context, header.getLogin()));
            errorBuilder.setAutoCancel(true);
        } else {
            // Retry-on-click takes precedence over not-retryable. When neither flag is set, the
            // notification gets no tap intent.
            if (notificationContext.isRetryOnClick()) {
                errorBuilder.setContentIntent(NotificationAction.RETRY.create(context, header, notificationType, id).getActionIntent());
            } else if(notificationContext.isNotRetryable()) {
                errorBuilder.setContentIntent(NotificationAction.CANCEL_WITH_EDIT.create(context, header, notificationType, id).getActionIntent());
            }
            addActionsToBuilder(context, notificationType, header, errorBuilder, actions, id);
        }
        addTimeToNotification(errorBuilder, header.getSendParamsId());

        // The public version is built before the big-text style is applied, so it shows the plain
        // title and text.
        errorBuilder.setPublicVersion(errorBuilder.build());
        return new NotificationCompat.BigTextStyle(errorBuilder)
                .setBigContentTitle(context.getString(titleResId))
                .bigText(subText)
                .setSummaryText(header.getLogin())
                .build();
    }
}
