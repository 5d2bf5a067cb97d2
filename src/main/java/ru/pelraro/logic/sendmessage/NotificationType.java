/*
 * Maps each sending state to the builder that draws it; buildNotification forwards to that
 * builder, passing the constant itself as the type. ERROR and SKIPPABLE_ERROR render alike but
 * pass different types into the action intents. SENT and LOGOUT return null.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

public enum NotificationType {
    ERROR(new NotificationBuilderErrorType()),
    SKIPPABLE_ERROR(new NotificationBuilderErrorType()),
    SENDING(new NotificationBuilderSendingType()),
    WAITING(new NotificationBuilderWaitingType()),
    SENT(new NotificationBuilderEmpty()),
    LOGOUT(new NotificationBuilderEmpty()),
    OUTDATED(new NotificationBuilderOutdatedType());

    private NotificationBuilder mNotificationBuilder;

    NotificationType(NotificationBuilder notificationBuilder) {
        mNotificationBuilder = notificationBuilder;
    }

    protected NotificationBuilder getNotificationBuilder() {
        return mNotificationBuilder;
    }

    public Notification buildNotification(Context context, NotificationHeader notificationHeader,
                                          NotificationContext notificationContext, int id) {
        // Passing this lets the actions put the state into their intent extras.
        return getNotificationBuilder().build(context, this, notificationHeader, notificationContext, id);
    }
}
