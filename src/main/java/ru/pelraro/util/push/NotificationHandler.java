/*
 * Instances are light wrappers over the application context. All push and clearing work is queued
 * on one static single-thread executor shared by every instance, so a push and a later clear for
 * it run in the order they were called. Each task runs database commands through RequestArbiter
 * and waits for each one to finish, then asks a fresh NotificationUpdater to redraw the account's
 * notifications. Error and restore-auth notifications are instead built and posted on the calling
 * thread, on the info channel.
 */
package ru.pelraro.util.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.my.mail.R;

import java.sql.SQLException;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DeleteMailsCommand;
import ru.pelraro.data.cmd.database.GetPushDbCommandByMessageId;
import ru.pelraro.data.cmd.database.GetPushDbCommandInFolder;
import ru.pelraro.data.cmd.database.InsertMailMessageFromPushCommand;
import ru.pelraro.data.cmd.database.InsertPushCommand;
import ru.pelraro.data.cmd.database.LoadLocalNotificationFiltersDbCmd;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.StateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Entry point for the app's notifications: new-mail pushes are stored and shown, cleared when the
 * mail is seen, and error and restore-auth notifications are shown by account. The database work
 * runs on one background thread, in the order the calls came.
 */
@LogConfig(logLevel = Level.D, logTag = "NotificationHandler")
public class NotificationHandler {
    private static final Log LOG = Log.getLog(NotificationHandler.class);

    /**
     * Static so that every instance returned by from() queues on the same thread. With one
     * executor per instance, a clear could overtake the push it is meant to clear.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Error notifications are posted under the tag error_ plus the login with this id, so there is
     * one per login, and a newer error for the same login replaces the older one.
     */
    private static final int ERROR_NOTIFICATION_ID = 2;
    private static final int RESTORE_AUTH_NOTIFICATION_ID = 3;
    private static final String ERROR_TAG_PREFIX = "error_";

    private final Context mContext;

    private NotificationHandler(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static NotificationHandler from(Context context) {
        return new NotificationHandler(context);
    }

    private NotificationUpdater getUpdater() {
        return new NotificationUpdater(mContext);
    }

    /**
     * Stores a new-mail push (and its message in the mail list) and shows it; a push from a sender
     * whose notifications are muted only adds its message.
     */
    public void onNewMailPush(final NewMailPush push) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LOG.d("New mail push " + push);
                // Muting is checked before anything is stored. A muted push gets no notification
                // row, but its message still goes into the mail list.
                boolean muted = isSenderMuted(push);
                if (!muted) {
                    await(new InsertPushCommand(mContext, push));
                }
                try {
                    // A RuntimeException from this insert is only logged, so an unmuted push is
                    // still shown even when its message cannot be stored.
                    await(new InsertMailMessageFromPushCommand(mContext, push, StateKeeper.from(mContext).getDaoFactory()));
                } catch (RuntimeException e) {
                    LOG.e("Cannot insert the message of " + push, e);
                }
                if (muted) {
                    LOG.d("Notifications from the sender of " + push + " are muted");
                    return;
                }
                // The updater gets an empty list and false. The push was stored earlier in this
                // same task, and await returns only after each command has finished or failed.
                getUpdater().updateNotificationsBar(push.getProfileId(), Collections.<NewMailPush>emptyList(), false);
            }
        });
    }

    /**
     * Shows again the notifications of every account, e.g. after the privacy mode changed.
     */
    public void refreshNotification() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Every account of the app's type on the device is redrawn in turn, with true as
                // the last argument, unlike the new-push path.
                for (android.accounts.Account account : Authenticator.getAccountManagerWrapper(mContext).getAccountsByType("com.my.mail")) {
                    getUpdater().updateNotificationsBar(account.name, Collections.<NewMailPush>emptyList(), true);
                }
            }
        });
    }

    public void clearNotification(final ClearNotificationParams params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LOG.d("Clear notifications " + params);
                String account = params.getAccount();
                // Message ids take precedence over the folder, and the folder over the whole
                // account. Each message id costs one lookup-and-delete command, and these run one
                // after another.
                if (!params.getMessageIds().isEmpty()) {
                    for (String messageId : params.getMessageIds()) {
                        // The lookup is given a DeleteMailsCommand to apply to what it finds for
                        // this account and message id.
                        await(new GetPushDbCommandByMessageId<>(mContext,
                                new GetPushDbCommandByMessageId.ByMessageIdParams(account, messageId), new DeleteMailsCommand()));
                    }
                    getUpdater().updateNotificationsBar(account, Collections.<NewMailPush>emptyList(), true);
                } else if (params.hasFolder()) {
                    await(new GetPushDbCommandInFolder<>(mContext,
                            new GetPushDbCommandInFolder.InFolderParams(account, params.getFolderId()), new DeleteMailsCommand()));
                    getUpdater().updateNotificationsBar(account, Collections.<NewMailPush>emptyList(), true);
                } else {
                    // Clearing a whole account goes through BaseNotificationCleaner. A database
                    // error is logged and an interrupt is restored; in every case the summary
                    // notification is still hidden afterwards.
                    try {
                        new BaseNotificationCleaner(mContext, getUpdater(), account).clear();
                    } catch (SQLException e) {
                        LOG.e("Cannot clear notifications of " + account, e);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    getUpdater().hideSummaryNotification(account);
                }
            }
        });
    }

    /**
     * A reply was sent from the notification: its message needs no notification any more.
     */
    public void closeNotificationWithSmartReply(String account, String messageId) {
        // Wraps the single message id in params, so this clear runs on the executor after any
        // earlier push for that message.
        clearNotification(new ClearNotificationParams.Builder(account).setMessageIds(messageId).build());
    }

    public void showErrorNotification(String title, String message, String login, long folderId) {
        // The launch intent can be null, for example for a package with no launcher activity; a
        // bare ACTION_MAIN intent limited to this package is used instead.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(mContext.getPackageName());
        }
        // Carries the account and folder of the error to whichever activity the intent starts.
        intent.putExtra("profile_id", login)
                .putExtra("folder_id", folderId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntents that differ only in their extras count as the same one, so the request
        // code is the hash of the per-login tag. Without it, FLAG_UPDATE_CURRENT would overwrite
        // another login's error intent with this login and folder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotificationChannelsCompat.from(mContext).getInfoChannelId())
                .setSmallIcon(R.drawable.ic_status_bar_error)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(login)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, (ERROR_TAG_PREFIX + login).hashCode(), intent, pendingIntentFlags()));
        getManager().notify(ERROR_TAG_PREFIX + login, ERROR_NOTIFICATION_ID, builder.build());
    }

    public void clearErrorNotification(String login) {
        // Cancels by the same tag and id pair that showErrorNotification uses, so only this
        // login's error is removed.
        getManager().cancel(ERROR_TAG_PREFIX + login, ERROR_NOTIFICATION_ID);
    }

    public void showRestoreAuthFlowNotification(long timeToShowSeconds, ReturnParams returnParams) {
        LOG.d("Restore auth notification after " + timeToShowSeconds + " s: " + returnParams.getName());
        Intent intent = returnParams.createIntentFromNotification(mContext).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotificationChannelsCompat.from(mContext).getInfoChannelId())
                .setSmallIcon(R.drawable.ic_status_bar_error)
                .setContentTitle(mContext.getString(returnParams.getNotificationTitleId()))
                .setContentText(mContext.getString(returnParams.getNotificationTextId()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, RESTORE_AUTH_NOTIFICATION_ID, intent, pendingIntentFlags()));
        // A fixed id with no tag means only one restore-auth notification exists at a time, and a
        // new one replaces it. Its request code is the same fixed id.
        getManager().notify(RESTORE_AUTH_NOTIFICATION_ID, builder.build());
    }

    /**
     * Whether the user muted notifications from the push's sender in its account (the local
     * notification filters).
     */
    private boolean isSenderMuted(NewMailPush push) {
        // Without a sender no filter can match, so such a push is never treated as muted.
        if (push.getSender() == null) {
            return false;
        }
        try {
            // Runs the filter query and blocks on it on the executor thread. The result is read as
            // a count of matching filters, and only a positive Integer counts as muted.
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) new LoadLocalNotificationFiltersDbCmd(mContext,
                    new LoadLocalNotificationFiltersDbCmd.Params(push.getProfileId(), push.getSender()))
                    .execute(RequestArbiter.getInstance(mContext)).get();
            Object count = response == null ? null : response.getObj();
            return count instanceof Integer && (Integer) count > 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.e("Cannot read the notification filters of " + push, e);
        }
        // Interruption and command failure both end here, so filters that cannot be read never
        // hide a notification.
        return false;
    }

    /**
     * Runs the database command and waits for it; a failure is logged, not thrown.
     */
    private void await(Command<?, ?> command) {
        try {
            command.execute(RequestArbiter.getInstance(mContext)).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, then returns without waiting
            // further.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LOG.e("Command failed: " + command, e);
        }
    }

    private static int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists from Android M on, so older versions get only FLAG_UPDATE_CURRENT.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
