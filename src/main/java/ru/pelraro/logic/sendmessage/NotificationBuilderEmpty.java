/*
 * Builder for states that show nothing: build always returns null, so SENT and LOGOUT yield no
 * notification.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.content.Context;

public class NotificationBuilderEmpty extends NotificationBuilder {

    private static final long serialVersionUID = -5645292530819473763L;

    @Override
    Notification build(Context context, NotificationType notificationType, NotificationHeader header,
                       NotificationContext notificationContext, int id) {
        return null;
    }
}
