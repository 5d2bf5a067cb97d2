/*
 * On an auth message for a login, builds clear parameters for that login and clears its
 * notifications through the handler obtained from the context.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;

public class NotificationClearer implements AuthAccessProcessor.AuthMessageListener {
    @Override
    public void onAuthMessage(String login, Context context) {
        ClearNotificationParams params = new ClearNotificationParams.Builder(login).build();
        NotificationHandler.from(context).clearNotification(params);
    }
}
