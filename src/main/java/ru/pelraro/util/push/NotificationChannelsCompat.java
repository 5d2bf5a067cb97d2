/*
 * Each getter makes sure its channel exists and then returns its id, so callers can build a
 * notification straight away. Per-account new-mail channels are keyed by login and can be deleted
 * when the account goes. All creation goes through createChannel, which does nothing before
 * Android O or for a channel that already exists.
 */
package ru.pelraro.util.push;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification channels of the app: one for sending progress and errors, one for information,
 * and one for new mail per account. Before Android O channels do not exist and only the ids are
 * used.
 */
public class NotificationChannelsCompat {
    private static final String SENDING_CHANNEL_ID = "sending";
    private static final String INFO_CHANNEL_ID = "info";
    private static final String NEW_MESSAGE_CHANNEL_PREFIX = "new_message_";

    private final Context mContext;

    private NotificationChannelsCompat(Context context) {
        // Keeps the application context when there is one, so the object does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static NotificationChannelsCompat from(Context context) {
        return new NotificationChannelsCompat(context);
    }

    public String getSendingChannelId() {
        createChannel(SENDING_CHANNEL_ID, "Sending mail", NotificationManager.IMPORTANCE_LOW);
        return SENDING_CHANNEL_ID;
    }

    public String getInfoChannelId() {
        createChannel(INFO_CHANNEL_ID, "Information", NotificationManager.IMPORTANCE_DEFAULT);
        return INFO_CHANNEL_ID;
    }

    public void initNewMessageUserChannel(String login) {
        // The channel id is new_message_ followed by the login, and the login also serves as the
        // channel name the user sees.
        createChannel(newMessageChannelId(login), login, NotificationManager.IMPORTANCE_HIGH);
    }

    public void deleteNewMessageUserChannel(String login) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().deleteNotificationChannel(newMessageChannelId(login));
        }
    }

    /**
     * The new-mail channel of the account, created if it is not there yet.
     */
    String getNewMessageChannelId(String login) {
        initNewMessageUserChannel(login);
        return newMessageChannelId(login);
    }

    private static String newMessageChannelId(String login) {
        return NEW_MESSAGE_CHANNEL_PREFIX + login;
    }

    private NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String id, String name, int importance) {
        // The SDK check comes first, so getNotificationChannel is never called below O. An
        // existing channel is left untouched and keeps its current name and settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getManager().getNotificationChannel(id) == null) {
            getManager().createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }
}
