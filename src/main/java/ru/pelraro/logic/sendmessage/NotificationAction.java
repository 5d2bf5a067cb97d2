/*
 * Enumerates the buttons that sending notifications can carry, and builds each one as a
 * NotificationCompat.Action whose PendingIntent starts a service inside this app. CANCEL_WITH_EDIT
 * and CANCEL pass the same extras: message id, params id, notification type, account, notification
 * id and send type. They differ only in intent action. RETRY passes just the type, account and
 * notification id. The request code is the hash of the header's unique message id, so each message
 * gets its own PendingIntent.
 */
package ru.pelraro.logic.sendmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.my.mail.R;

public enum NotificationAction {
    CANCEL_WITH_EDIT {
        @Override
        NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int notificationId) {
            // The intent action is part of PendingIntent identity, so the three constants do not
            // collide even with equal request codes. FLAG_UPDATE_CURRENT refreshes the extras of a
            // matching earlier intent, and FLAG_ONE_SHOT lets the intent fire only once.
            // setPackage keeps delivery within this app's package.
            PendingIntent cancelEditIntent = PendingIntent.getService(context,
                    header.getUniqMessageId().hashCode(), new Intent("com.my.mail.EDIT_NEW_MAIL")
                            .putExtra("sending_message_id", header.getUniqMessageId())
                            .putExtra("params_id", header.getSendParamsId())
                            .putExtra("notification_type", type)
                            .putExtra("account", header.getLogin())
                            .putExtra("notification_id", notificationId)
                            .putExtra("extra_send_type", header.getSendMessageType())
                            .setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            return new NotificationCompat.Action.Builder(R.drawable.ic_notification_cancel,
                    context.getString(R.string.notification_action_cancel), cancelEditIntent).build();
        }
    },
    /**
     * Carries the same extras as CANCEL_WITH_EDIT under a different action, with the same cancel
     * label. NotificationBuilder picks it for REDIRECT sends.
     */
    CANCEL {
        @Override
        NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int notificationId) {
            PendingIntent cancelIntent = PendingIntent.getService(context,
                    header.getUniqMessageId().hashCode(), new Intent("com.my.mail.CANCEL_MAIL")
                            .putExtra("sending_message_id", header.getUniqMessageId())
                            .putExtra("params_id", header.getSendParamsId())
                            .putExtra("notification_type", type)
                            .putExtra("account", header.getLogin())
                            .putExtra("notification_id", notificationId)
                            .putExtra("extra_send_type", header.getSendMessageType())
                            .setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            return new NotificationCompat.Action.Builder(R.drawable.ic_notification_cancel,
                    context.getString(R.string.notification_action_cancel), cancelIntent).build();
        }
    },
    /**
     * Omits the message and params ids, so the receiving service has only the account,
     * notification id and type to go on.
     */
    RETRY {
        @Override
        NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int notificationId) {
            PendingIntent retryIntent = PendingIntent.getService(context,
                    header.getUniqMessageId().hashCode(), new Intent("com.my.mail.RETRY_MAIL")
                            .putExtra("notification_type", type)
                            .putExtra("account", header.getLogin())
                            .putExtra("notification_id", notificationId)
                            .setPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            return new NotificationCompat.Action.Builder(R.drawable.ic_notification_try_again,
                    context.getString(R.string.retry), retryIntent).build();
        }
    };

    /**
     * Package-private, so only builders in this package create actions. getUniqMessageId must be
     * non-null, or the hashCode call throws.
     */
    abstract NotificationCompat.Action create(Context context, NotificationHeader header, NotificationType type, int notificationId);
}
