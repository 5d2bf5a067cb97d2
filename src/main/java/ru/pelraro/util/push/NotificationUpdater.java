/*
 * Posts one new-mail notification per account, using the account id as the tag and a fixed id,
 * built from the pushes that a database command returns for that account. updateNotificationsBar
 * loads those pushes by blocking on the command's future. When none are left it cancels the
 * notification; otherwise it rebuilds the notification in full. The first push in the list gives
 * the title, the time and the open target, and the message ids of all pushes go into the dismiss
 * intent. Taps and buttons become pending intents, either to an activity or to MailServiceImpl.
 * PushAction supplies the service action names for each button.
 */
package ru.pelraro.util.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.GetPushDbCommandInProfile;
import ru.pelraro.data.cmd.database.PushDbCommandBase;
import ru.pelraro.logic.cmd.NewMailPushQueryCommand;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.intent.ReadMessageIntentCreator;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shows the new-mail notification of an account from the pushes stored for it: one message is
 * shown with its sender, subject and actions; several are shown as a summary. Reads the database,
 * so it must not be called on the main thread.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationUpdater")
public class NotificationUpdater {
    private static final Log LOG = Log.getLog(NotificationUpdater.class);

    /**
     * Together with the account id as tag this identifies the notification, so each account has at
     * most one and posting again replaces it.
     */
    static final int NEW_MAIL_NOTIFICATION_ID = 1;
    /**
     * Prefixed to a PushAction's service action name to form the Intent action MailServiceImpl
     * receives, e.g. MARK_READ for several messages gives this prefix followed by MARK_READ_MAIL.
     */
    private static final String SERVICE_ACTION_PREFIX = "ru.pelraro.mailapp.service.";

    /**
     * The application context when there is one, so keeping it here does not hold on to an
     * activity.
     */
    private final Context mContext;

    public NotificationUpdater(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Shows again what is stored for the account; the deleted pushes are already gone from the
     * database, so their messages drop out of the notification.
     */
    public void updateNotificationsBar(String profileId, List<NewMailPush> deletedPushes, boolean silently) {
        // Failure or interruption also yields an empty list, which then hides the notification.
        List<NewMailPush> pushes = loadPushes(profileId);
        // deletedPushes is only counted for the log here, but it must not be null.
        LOG.d("Update notifications of " + profileId + ": " + pushes.size() + " pushes, " + deletedPushes.size() + " deleted");
        // With nothing stored the notification is removed instead of being rebuilt with zero
        // messages.
        if (pushes.isEmpty()) {
            hideSummaryNotification(profileId);
            return;
        }
        // Posting under the same tag and id replaces whatever is shown for this account.
        getManager().notify(profileId, NEW_MAIL_NOTIFICATION_ID, buildNotification(profileId, pushes, silently));
    }

    /**
     * Cancels by this account's tag only, so other accounts' notifications stay.
     */
    public void hideSummaryNotification(String profileId) {
        getManager().cancel(profileId, NEW_MAIL_NOTIFICATION_ID);
    }

    @SuppressWarnings("unchecked")
    private List<NewMailPush> loadPushes(String profileId) {
        try {
            // execute returns a future and get() waits for it on the calling thread, which is why
            // this must run off the main thread.
            AsyncDbHandler.CommonResponse<NewMailPush, String> response = (AsyncDbHandler.CommonResponse<NewMailPush, String>)
                    new GetPushDbCommandInProfile<>(mContext, new PushDbCommandBase.CommandParams(profileId), new NewMailPushQueryCommand())
                            .execute(RequestArbiter.getInstance(mContext)).get();
            // A failed command or a null list falls through to the empty list below.
            if (DatabaseCommand.isSuccess(response) && response.getList() != null) {
                // Copied so the caller gets its own list.
                return new ArrayList<>(response.getList());
            }
        } catch (InterruptedException e) {
            // get() cleared the interrupt flag; setting it again lets callers further up see the
            // interruption, while this call returns an empty list.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.e("Cannot load pushes of " + profileId, e);
        }
        return Collections.emptyList();
    }

    private android.app.Notification buildNotification(String profileId, List<NewMailPush> pushes, boolean silently) {
        // The first push is treated as the latest, so the order the query returns matters; the
        // list is never empty here because the caller returns early on empty.
        NewMailPush latest = pushes.get(0);
        // The channel is per account. With silently true, reposting over a shown notification
        // makes no sound or vibration again. Dismissing sends MARK_READ with the multi-message
        // action for every message id in the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                NotificationChannelsCompat.from(mContext).getNewMessageChannelId(profileId))
                .setSmallIcon(R.drawable.ic_status_bar_send)
                .setWhen(latest.getTimestamp())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOnlyAlertOnce(silently)
                .setSubText(profileId)
                .setContentIntent(createOpenIntent(profileId, pushes))
                .setDeleteIntent(createServiceIntent(PushAction.MARK_READ, profileId, messageIds(pushes), false));
        // One message: the expanded text adds the snippet under the subject, and every PushAction
        // shown by default becomes a button acting on this message id alone, with the single
        // variant of its service action.
        if (pushes.size() == 1) {
            builder.setContentTitle(latest.getSender())
                    .setContentText(latest.getSubject())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(latest.getSubject() + "\n" + latest.getSnippet()));
            // Buttons follow enum declaration order; with the current flags that is read, then
            // remove.
            for (PushAction action : PushAction.values()) {
                if (action.isShownByDefault()) {
                    // Icon 0 passes no icon resource, so the button shows only its label.
                    builder.addAction(0, action.getConfigurationName(),
                            createServiceIntent(action, profileId, new String[]{latest.getMessageId()}, true));
                }
            }
        } else {
            // Several messages: one inbox line per push as "sender: subject", the count as the
            // notification number, while title and text still come from the latest push.
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (NewMailPush push : pushes) {
                style.addLine(push.getSender() + ": " + push.getSubject());
            }
            builder.setContentTitle(latest.getSender())
                    .setContentText(latest.getSubject())
                    .setNumber(pushes.size())
                    .setStyle(style);
        }
        return builder.build();
    }

    /**
     * Ids in the same order as the pushes, for the service intents' "mails" extra.
     */
    private static String[] messageIds(List<NewMailPush> pushes) {
        String[] ids = new String[pushes.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pushes.get(i).getMessageId();
        }
        return ids;
    }

    /**
     * One letter opens in the reader, several open the latest one's folder: both screens read the
     * account and folder from the header.
     */
    private PendingIntent createOpenIntent(String profileId, List<NewMailPush> pushes) {
        // The header always describes the latest push, even when several are shown and the folder
        // screen opens.
        NewMailPush latest = pushes.get(0);
        HeaderInfo header = new HeaderInfo(latest.getMessageId(), null, latest.getFolderId(), profileId,
                latest.getSender(), latest.getSubject(), latest.getTimestamp(), true, false, false, 1, -1,
                latest.getMailCategory(), new ReadMessageIntentCreator());
        // The string resource chosen by the message count is the action; setPackage keeps the
        // intent within this app.
        Intent intent = new Intent(mContext.getString(pushes.size() == 1
                ? R.string.action_show_push_message : R.string.action_show_push_message_in_folder))
                .setPackage(mContext.getPackageName())
                .putExtra("extra_mail_header_info", (Parcelable) header);
        // Needed because the activity is started from a notification, outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the account id's hash, so each account has its own open intent and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one for the same account.
        return PendingIntent.getActivity(mContext, profileId.hashCode(), intent, pendingIntentFlags());
    }

    private PendingIntent createServiceIntent(PushAction action, String profileId, String[] messageIds, boolean single) {
        Intent intent = new Intent(mContext, MailServiceImpl.class)
                .setAction(SERVICE_ACTION_PREFIX + (single ? action.getSingleServiceAction() : action.getServiceAction()))
                .putExtra("account", profileId)
                .putExtra("mails", messageIds);
        // Built from account, action name, id count and the single flag, e.g. account a with
        // MARK_READ, 1 id and true hashes "aMARK_READ1true". The same code and action reuse one
        // pending intent, whose extras FLAG_UPDATE_CURRENT replaces with the newest ids.
        int requestCode = (profileId + action + messageIds.length + single).hashCode();
        return PendingIntent.getService(mContext, requestCode, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists only from Android M, so older versions get FLAG_UPDATE_CURRENT
        // alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The kinds of push notification that the configuration sets buttons for.
     */
    public enum PushMessageType {
        SINGLE_MESSAGE("single"),
        MULTIPLE_MESSAGES("multiple");

        private final String mConfigurationName;

        PushMessageType(String configurationName) {
            mConfigurationName = configurationName;
        }

        public String getConfigurationName() {
            return mConfigurationName;
        }
    }

    /**
     * Notification buttons, each run by MailServiceImpl under its action.
     */
    public enum PushAction {
        /**
         * Arguments: configuration name, service action for several messages, service action for
         * one message, and whether the single-message notification shows it. Only MARK_READ has a
         * separate single-message action.
         */
        MARK_READ("read", "MARK_READ_MAIL", "MARK_READ_MAIL_SINGLE", true),
        REMOVE("remove", "REMOVE_MAIL", "REMOVE_MAIL", true),
        FLAG("flag", "MARK_FLAG_MAIL", "MARK_FLAG_MAIL", false),
        SPAM("spam", "MARK_SPAM_MAIL", "MARK_SPAM_MAIL", false),
        ARCHIVE("archive", "ARCHIVE_MAIL", "ARCHIVE_MAIL", false),
        REPLY("reply", "REPLY_MAIL", "REPLY_MAIL", false),
        UNSUBSCRIBE("unsubscribe", "UNSUBSCRIBE", "UNSUBSCRIBE", false);

        private final String mConfigurationName;
        private final String mServiceAction;
        private final String mSingleServiceAction;
        private final boolean mShownByDefault;

        PushAction(String configurationName, String serviceAction, String singleServiceAction, boolean shownByDefault) {
            mConfigurationName = configurationName;
            mServiceAction = serviceAction;
            mSingleServiceAction = singleServiceAction;
            mShownByDefault = shownByDefault;
        }

        public String getConfigurationName() {
            return mConfigurationName;
        }

        String getServiceAction() {
            return mServiceAction;
        }

        String getSingleServiceAction() {
            return mSingleServiceAction;
        }

        boolean isShownByDefault() {
            return mShownByDefault;
        }
    }
}
