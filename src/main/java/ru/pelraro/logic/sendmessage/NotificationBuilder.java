/*
 * Base for the per-state builders that NotificationType delegates to, holding the pieces they
 * share. getBaseActions picks the cancel button from the send type. getNotificationSubText turns
 * the header's recipients and subject into one styled line. addActionsToBuilder attaches actions
 * to both the phone and wearable views, and addTimeToNotification fixes the sort order. Subclasses
 * call these from build and return the finished Notification.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

abstract class NotificationBuilder implements Serializable {

    private static final long serialVersionUID = -2268530839664732575L;

    abstract Notification build(Context context, NotificationType notificationType, NotificationHeader header, NotificationContext notificationContext, int id);

    /**
     * REDIRECT sends get plain CANCEL and all others get CANCEL_WITH_EDIT. A new list is returned
     * on each call, so callers may append RETRY without affecting other notifications.
     */
    ArrayList<NotificationAction> getBaseActions(NotificationHeader notificationHeader) {
        ArrayList<NotificationAction> actions = new ArrayList<>();
        if (notificationHeader.getSendMessageType() == SendMessageType.REDIRECT) {
            actions.add(NotificationAction.CANCEL);
        } else {
            actions.add(NotificationAction.CANCEL_WITH_EDIT);
        }
        return actions;
    }

    /**
     * Gathers names from To, then Cc, then Bcc, keeping duplicates, so the first To recipient
     * leads the summary.
     */
    private List<String> collectRecipients(NotificationHeader notificationHeader) {
        List<String> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(notificationHeader.getTo())) {
            addresses.addAll(parseAddresses(notificationHeader.getTo()));
        }
        if (!TextUtils.isEmpty(notificationHeader.getCc())) {
            addresses.addAll(parseAddresses(notificationHeader.getCc()));
        }
        if (!TextUtils.isEmpty(notificationHeader.getBcc())) {
            addresses.addAll(parseAddresses(notificationHeader.getBcc()));
        }
        return addresses;
    }

    private List<String> parseAddresses(String address) {
        List<String> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(address)) {
            AddressToken[] tokens = AddressParser.parse(address);
            for (AddressToken token : tokens) {
                // Tokens without an address are skipped, but it is the display name that gets
                // listed.
                if (token.getAddress() != null) {
                    addresses.add(token.getDisplayName());
                }
            }
        }
        return addresses;
    }

    CharSequence getNotificationSubText(Context context, NotificationHeader notificationHeader) {
        List<String> addresses = collectRecipients(notificationHeader);
        String subject = notificationHeader.getSubject();
        String detailMessage = "";
        // With recipients A, B and C this yields "A" followed by the and_more text given "2". With
        // no recipients the detail part stays empty.
        if (addresses.size() > 0) {
            detailMessage += addresses.get(0);
        }
        if (addresses.size() > 1) {
            detailMessage += " " + context.getString(R.string.and_more, String.valueOf(addresses.size() - 1));
        }
        if (TextUtils.isEmpty(subject)) {
            subject = context.getString(R.string.mailbox_mailmessage_empty_subject);
        }

        // Both parts are HTML-escaped before going into the format string that Html.fromHtml
        // parses. A subject such as "<b>" therefore shows literally instead of being read as
        // markup.
        String textMessage = context.getString(R.string.notification_multiple_line,
                TextUtils.htmlEncode(detailMessage),
                TextUtils.htmlEncode(subject));

        return Html.fromHtml(textMessage);
    }

    void addActionsToBuilder(Context context, NotificationType notificationType,
                             NotificationHeader header, NotificationCompat.Builder builder, List<NotificationAction> actions, int notificationId) {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        // Each action is created twice, once for the phone view and once for the wearable
        // extender. Both calls build matching intents, so they resolve to the same PendingIntent.
        for (NotificationAction action : actions) {
            builder.addAction(action.create(context, header, notificationType, notificationId));
            extender.addAction(action.create(context, header, notificationType, notificationId));
        }
        builder.extend(extender);
    }

    void addTimeToNotification(final NotificationCompat.Builder builder, long timeStamp) {
        // The time is hidden and serves only to order notifications. Subtracting from
        // Integer.MAX_VALUE reverses the order: 10 gives MAX_VALUE - 10 and 11 gives MAX_VALUE -
        // 11, so a higher value gets an earlier time.
        builder.setWhen(Integer.MAX_VALUE - timeStamp);
        builder.setShowWhen(false);
    }

    PendingIntent createOnNoAuthIntent(Context context, String login) {
        // The request code is the login's hash, so each account keeps its own intent.
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a notification
        // rather than from an activity context.
        return PendingIntent.getActivity(context, login.hashCode(),
                SplashScreenActivity.createIntent(context).setAction("check_access")
                        .putExtra("account_login", login)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }
}
