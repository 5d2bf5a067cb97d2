/*
 * Runs the outbox through static entry points that any component can call, and through a service
 * that only handles notification button intents. sendQueue is the single gate. It starts a
 * SendMessagesCommandGroup on the request arbiter and keeps its future in the static running
 * field. When the group finishes on the main thread, it clears that field and runs again if
 * another request came in meanwhile. The other entry points first change the stored queue with
 * commands, then either call sendQueue or leave the queue alone.
 */
package ru.pelraro.logic.sendmessage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.DeleteAllSendMessageParamsCmdByLogin;
import ru.pelraro.logic.cmd.sendmessage.DeleteAllSendMessageParamsCmdByState;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.MarkAllOutdatedMailsAsPendingCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandCallback;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The outbox: sends the queued letters one after another on the request arbiter, and answers the
 * buttons of the sending notifications (cancel, cancel and edit, retry).
 */
@LogConfig(logLevel = Level.D, logTag = "SendMailService")
public class SendMailService extends Service {

    private static final Log log = Log.getLog(SendMailService.class);

    /**
     * Guards running and restartPending as a pair, so a check and its update cannot interleave
     * between threads.
     */
    private static final Object lock = new Object();
    @Nullable
    private static CommandResultFuture running;
    /**
     * Set by requests that arrive while a run is in progress. Any number of such requests collapse
     * into one extra run.
     */
    private static boolean restartPending;

    /**
     * Sends the queue, which now holds the given letter.
     */
    public static void start(Context context, SendMessagePersistParamsImpl params) {
        // The params serve only for the log line. The whole queue is sent, not just this letter.
        log.d("Letter queued " + params.getGeneratedParamId());
        sendQueue(context);
    }

    public static void sendMessage(Context context, SendMessagePersistParamsImpl params) {
        start(context, params);
    }

    /**
     * Letters that waited too long are queued again and sent.
     */
    public static void sendOutdatedMails(final Context context) {
        new MarkAllOutdatedMailsAsPendingCmd(context).execute(RequestArbiter.getInstance(context))
                .observe(Dispatchers.mainThreadExecutor(), new CommandCallback<Object>() {
                    @Override
                    public void onComplete() {
                        // The queue is sent only once the outdated letters are marked pending, so
                        // the run picks them up. This callback runs on the main thread.
                        sendQueue(context);
                    }
                });
    }

    public static void discardOutdatedMails(Context context) {
        // Outdated letters are deleted without being sent, and the queue is not started.
        new DeleteAllSendMessageParamsCmdByState(context, SendMessageState.OUTDATED).execute(RequestArbiter.getInstance(context));
    }

    /**
     * Drops the queued letters of an account that is going away.
     */
    public static void cancelSending(Context context, String login) {
        new DeleteAllSendMessageParamsCmdByLogin(context, login).execute(RequestArbiter.getInstance(context));
    }

    public static int getNotificationId(String generatedParamId, NotificationType type) {
        // Hashes the letter id joined with the type name as "id:TYPE". Repeated calls for one
        // letter and type give the same id, so a newer notification replaces the older one.
        return (generatedParamId + ":" + type.name()).hashCode();
    }

    /**
     * Runs the queue unless it is running; a request while it runs makes it run once more after,
     * so a letter queued meanwhile is not left behind.
     */
    static void sendQueue(Context context) {
        // The application context is what the completion callback captures, since that callback
        // may outlive the caller.
        final Context appContext = context.getApplicationContext();
        synchronized (lock) {
            if (running != null) {
                restartPending = true;
                return;
            }
            SendMessagesCommandGroup group = new SendMessagesCommandGroup(appContext, new SendMessageNotifier(appContext), 1);
            running = group.execute(RequestArbiter.getInstance(appContext));
        }
        // Observed after the lock is released. Completion is delivered on the main thread.
        observe(running, new CommandCallback<Object>() {
            @Override
            public void onComplete() {
                boolean again;
                synchronized (lock) {
                    running = null;
                    again = restartPending;
                    restartPending = false;
                }
                // The rerun comes after running is cleared, so it starts a fresh group instead of
                // only setting the flag again.
                if (again) {
                    sendQueue(appContext);
                }
            }
        });
    }

    /**
     * The future is used as a raw type, hence the suppressed unchecked warning.
     */
    @SuppressWarnings("unchecked")
    private static void observe(CommandResultFuture future, CommandCallback<Object> callback) {
        future.observe(Dispatchers.mainThreadExecutor(), callback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leads to no action, only the stop below.
        String action = intent != null ? intent.getAction() : null;
        // Cancel and edit take the same path here: the letter is marked canceled, its
        // notifications are removed, and its stored params are deleted.
        if ("com.my.mail.CANCEL_MAIL".equals(action) || "com.my.mail.EDIT_NEW_MAIL".equals(action)) {
            // -1 when the extra is missing.
            long paramsId = intent.getLongExtra("params_id", -1L);
            SendMessageNotifier.markCanceled(paramsId);
            new SendMessageNotifier(this).cancelNotifications(intent.getStringExtra("sending_message_id"),
                    intent.getStringExtra("account"), true);
            new DeleteSendMessageParamsCmd(this, paramsId).execute(RequestArbiter.getInstance(this));
        } else if ("com.my.mail.RETRY_MAIL".equals(action)) {
            sendQueue(this);
        }
        // stopSelf with the start id stops the service only if no later start request has arrived.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
