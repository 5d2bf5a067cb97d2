/*
 * Shows the SENDING notification for one outgoing message and forwards its status to
 * SendMessageProgressDetachable. The command group calls tryUpdate after starting the send, which
 * shows the first notification and turns on the running flag. Attachment upload progress then
 * comes in through updateProgress and is passed on at most about once a second. When the send
 * ends, the group calls stop and takes the lock so no update runs while the result is handled.
 */
package ru.pelraro.logic.sendmessage;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.Cancelable;
import ru.pelraro.logic.cmd.attachments.UploadAttachmentsCommand;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.content.SendMessageProgressDetachable;
import ru.pelraro.logic.content.SendingStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NotificationChannelsCompat;

@LogConfig(logLevel = Level.D, logTag = "SendingMailProgressListener")
public class SendingMailProgressListener implements ProgressListener {

    private static final Log log = Log.getLog(SendingMailProgressListener.class);

    /**
     * Send command set by the group; its id is used as the total when upload progress has none.
     */
    private Cancelable command;
    private Context context;
    private final SendMessagePersistParamsImpl params;
    private final SendMessageNotifier notifier;
    private UploadAttachmentsCommand.ProgressData attachmentProgress;
    /**
     * Holds the pending count from the command group and is reported as the message count.
     */
    private int requestId;
    private long lastUpdateTime;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Ensures the notification's actions are cleared at most once.
     */
    private boolean actionsCleared = false;
    private final ReentrantLock sendLock = new ReentrantLock();
    private volatile boolean running = false;
    private final SendMessageProgressDetachable progressDetachable;
    private volatile boolean updatesEnabled = true;

    SendingMailProgressListener(Context context, SendMessagePersistParamsImpl params,
                                SendMessageNotifier sendNotifier, int requestId) {
        this.context = context;
        this.params = params;
        notifier = sendNotifier;
        this.requestId = requestId;
        initNotification();
        progressDetachable = new SendMessageProgressDetachable((MailApplication)context.getApplicationContext());
    }

    void setCommand(Cancelable command) {
        this.command = command;
    }

    private void initNotification() {
        String channelId = NotificationChannelsCompat.from(context).getSendingChannelId();
        notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // Starts with a single cancel-with-edit action, which clearActionsAndReport may later
        // remove.
        notificationBuilder.addAction(NotificationAction.CANCEL_WITH_EDIT.create(context, NotificationHeader.from(params),
                NotificationType.SENDING, 1111));
    }

    @Override
    public void updateProgress(Object progressData) {
        onAttachmentProgress((UploadAttachmentsCommand.ProgressData) progressData);
    }

    void acquireLock() {
        sendLock.lock();
    }

    void releaseLock() {
        sendLock.unlock();
    }

    void stop() {
        updatesEnabled = false;
    }

    void tryUpdate() {
        updateLocked();
    }

    /**
     * Uses tryLock so a result being handled by the command group makes this skip instead of wait,
     * and nothing shows once stop has run.
     */
    private void updateLocked() {
        if (updatesEnabled && sendLock.tryLock()) {
            try {
                NotificationContext status = NotificationContext.newBuilder()
                        .setDraft(params.getSendMessageReason() == SendMessageReason.DRAFT).build();
                reportToNotifier(status);
                reportToDetachable(status);
                setRunning(true);
            } finally {
                sendLock.unlock();
            }
        }
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    private void reportProgress(int total) {
        // Progress that arrives before tryUpdate has set running, or before any upload data, is
        // ignored.
        if (running && attachmentProgress != null) {
            if (shouldOfferEdit()) {
                clearActionsAndReport(total);
            }
            long currentTime = SystemClock.elapsedRealtime();
            // Throttles updates, e.g. last update at 5000 ms, an event at 5600 with 40 of 100 is
            // skipped, one at 6100 is shown, and 100 of 100 is always shown.
            if (currentTime - lastUpdateTime >= 1000 || total == attachmentProgress.getProgress()) {
                log.d("update progress " + attachmentProgress.getProgress());
                lastUpdateTime = currentTime;
                notifyProgress((int) attachmentProgress.getProgress(), total);
            }
        }
    }

    private void clearActionsAndReport(int total) {
        notificationBuilder.mActions.clear();
        actionsCleared = true;
        notifyProgress((int) attachmentProgress.getProgress(), total);
    }

    /**
     * True once for a new mail whose upload no longer allows stopping, which removes the
     * notification's actions.
     */
    private boolean shouldOfferEdit() {
        return !actionsCleared
               && !attachmentProgress.isStopProgressAllowed()
               && params.getSendMessageReason() == SendMessageReason.NEW_MAIL;
    }

    private void notifyProgress(int progress, int total) {
        reportToNotifier(NotificationContext.newBuilder()
                .setMax(total)
                .setNotificationBuilder(notificationBuilder)
                .setCurrent(progress)
                .setDraft(params.getSendMessageReason() == SendMessageReason.DRAFT).build());
    }

    private void reportToNotifier(NotificationContext status) {
        notifier.showNotification(params, NotificationType.SENDING, status);
    }

    private void reportToDetachable(NotificationContext status) {
        progressDetachable.updateProgress(SendingStatus.builder()
                .setNotificationContext(status)
                .setNotificationType(NotificationType.SENDING)
                .setMessageCount(requestId)
                .setAccountLogin(params.getLogin())
                .setNotificationId(SendMailService.getNotificationId(params.getGeneratedParamId(),
                        NotificationType.SENDING))
                .setSendType(params.getSendMessageType())
                .setParamsId(params.getId())
                .setSendingMessageId(params.getGeneratedParamId())
                .build());
    }

    public void onAttachmentProgress(UploadAttachmentsCommand.ProgressData data) {
        this.attachmentProgress = data;
        // The total is taken from the progress data when it has one, otherwise from the command's
        // id cast to int.
        reportProgress((int) (data.hasTotal() ? data.getTotal() : command.getId()));
    }

    public void forwardProgress(SendingStatus sendingStatus) {
        progressDetachable.updateProgress(sendingStatus);
    }

}
