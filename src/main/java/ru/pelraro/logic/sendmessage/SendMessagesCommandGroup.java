/*
 * Sends the locally stored outgoing messages one at a time as a chain of commands within one
 * MailboxCommand group. Each step queues the next command, and onExecuteCommand routes each
 * finished command's result to a handler that decides what to queue after it. The loop runs select
 * first stored message, pick an account, run the transport's send command, delete the stored
 * params on success, then select again. Failures record an error state, show a notification and
 * select again with a retry flag. The chain stops when no message is left, and the group's result
 * is the number sent.
 */
package ru.pelraro.logic.sendmessage;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.cmd.database.SerialCommandWrapper;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.Cancelable;
import ru.pelraro.logic.cmd.sendmessage.ChangeMessagePersistParamsStateCmd;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectFirstSendMessagePersistParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageCleanupCmd;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageState;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendingStatus;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.AlreadyDoneAware;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailboxCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logTag = "SendMessagesCommandGroup", logLevel = Level.D)
public class SendMessagesCommandGroup extends MailboxCommand implements AlreadyDoneAware {

    private static final Log log = Log.getLog(SendMessagesCommandGroup.class);

    private Context context;
    private SendingMailProgressListener progressListener;
    private MailContentApi dataManager;
    /**
     * Message being handled now; it is replaced on each successful selection and set to null in
     * onSendFinished, so code that reads it outside the chain must allow for null.
     */
    private SendMessagePersistParamsImpl currentParams;
    /**
     * Send command created by the transport for currentParams; onExecuteCommand compares results
     * against this exact instance to pick them out.
     */
    private Cancelable runningCommand;
    private final SendMessageNotifier notifier;
    private int sentCount;
    /**
     * Taken from the count each selection returns, passed to the progress listener and reported in
     * SendingStatus, then lowered by one when the chain finishes.
     */
    private int pendingCount;
    /**
     * Once any message fails this stays true, so every later selection gets the flag and the final
     * report shows failedParams as an error instead of SENT.
     */
    private boolean retryPending;
    /**
     * Last message that failed; read by onSendFinished when retryPending is set.
     */
    private SendMessagePersistParamsImpl failedParams;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because isAlreadyDone may be read from another thread; it is set on success and
     * cleared when a new send command starts.
     */
    private volatile boolean done = false;

    /**
     * The totalCount given here is only a starting value, because the first selection result
     * overwrites pendingCount.
     */
    public SendMessagesCommandGroup(Context context, SendMessageNotifier notifier, int totalCount) {
        this.context = context;
        this.dataManager = ((MailApplication) this.context.getApplicationContext()).getDataManager();
        this.notifier = notifier;
        this.pendingCount = totalCount;
        sentCount = 0;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context));
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext commandContext) throws JSONException {
        T result = super.onExecuteCommand(command, commandContext);
        log.d("onExecuteCommand " + command + " " + result);
        if (command instanceof SelectFirstSendMessagePersistParamsCmd) {
            onFirstParamsLoaded(result);
        } else if (command == runningCommand) {
            handleCommandResult(command, result);
        } else if (command instanceof LoadAccountsInMailCacheCmd) {
            onAccountsLoaded(result);
        } else if (command instanceof DeleteSendMessageParamsCmd) {
            onParamsDeleted(result);
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        finishWithCount();
    }

    @SuppressWarnings("unchecked")
    private <T> void handleCommandResult(Command<?, T> command, T result) {
        progressListener.stop();
        progressListener.acquireLock();
        NotificationContext.Builder statusBuilder =
                NotificationContext.newBuilder().setDraft(currentParams.getSendMessageReason() == SendMessageReason.DRAFT);
        try {
            if (result instanceof CommandStatus.OK) {
                onSuccess();
            } else {
                // A cancelled send whose command reports that the server already accepted it
                // counts as sent, not failed.
                if (isCancelled() && command instanceof AlreadyDoneAware && ((AlreadyDoneAware) command).isAlreadyDone()) {
                    log.d("onAlreadyDone " + isCancelled());
                    onAlreadyDone();
                } else {
                    log.d("onErrorStatus" + isCancelled() + " " + Thread.currentThread().isInterrupted());
                    handleErrorStatus(command, result, statusBuilder);
                }
            }
        } finally {
            progressListener.releaseLock();
        }
    }

    /**
     * Branch order matters: auth errors come first, then simple errors, and a cancelled group
     * swallows everything else except an empty result, so a retry-limit error during cancel shows
     * nothing.
     */
    private <T> void handleErrorStatus(Command<?, T> command, T result, NotificationContext.Builder statusBuilder) {
        notifier.cancelNotifications(currentParams.getGeneratedParamId(), currentParams.getLogin(), false, NotificationType.SENDING);
        if (result instanceof NetworkCommandStatus.NO_AUTH || result instanceof NetworkCommandStatus.BAD_SESSION) {
            handleNoAuthError(statusBuilder);
        } else if (result instanceof CommandStatus.SIMPLE_ERROR) {
            handleSimpleError(command, result, statusBuilder);
        } else if (isCancelled() || isEmptyResultOrCancelled(result)) {
            if (result instanceof MailCommandStatus.EMPTY_RESULT_ERROR) {
                handleServerError(statusBuilder);
            }
        } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            handleNoConnectionError(statusBuilder);
        } else {
            handleServerError(statusBuilder);
        }
    }

    /**
     * Unlike the other error handlers this queues no next selection, so the group ends and the
     * scheduled job restarts sending when a network appears.
     */
    private void handleNoConnectionError(NotificationContext.Builder errorBuilder) {
        errorBuilder.setMessage(context.getString(R.string.network_error_no_connection));
        errorBuilder.setNoConnection(true);
        scheduleJob();
        showNotification(NotificationType.ERROR, errorBuilder.build());
    }

    /**
     * Saves SERVER_ERROR with no message, shows a skippable error, and moves on to the next stored
     * message with the retry flag set.
     */
    private void handleServerError(NotificationContext.Builder statusBuilder) {
        setStateMessage(SendMessageState.SERVER_ERROR, null);
        showNotification(NotificationType.SKIPPABLE_ERROR, statusBuilder.build());
        retryPending = true;
        failedParams = currentParams;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context, retryPending));
    }

    /**
     * Saves NO_AUTH_ERROR with the login prompt text so a later offline or final report can show
     * the same message through applyErrorState.
     */
    private void handleNoAuthError(NotificationContext.Builder errorBuilder) {
        String message = context.getString(R.string.notification_error_need_login);
        errorBuilder.setNoAuth(true).setMessage(message);
        setStateMessage(SendMessageState.NO_AUTH_ERROR, message);
        showNotification(NotificationType.SKIPPABLE_ERROR, errorBuilder.build());
        retryPending = true;
        failedParams = currentParams;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context, retryPending));
    }

    /**
     * The stored params are deleted through the RequestArbiter rather than added with addCommand
     * as in onSuccess, so this path does not go through onParamsDeleted.
     */
    private void onAlreadyDone() {
        new DeleteSendMessageParamsCmd(context, currentParams.getId()).execute(RequestArbiter.getInstance(context));
        updateFolderForReason(currentParams.getSendMessageReason());
        trackSent();
    }

    private void onSuccess() {
        done = true;
        sentCount++;
        // The letter is sent: its SENDING notification goes, as on an error (SENT shows none).
        notifier.cancelNotifications(currentParams.getGeneratedParamId(), currentParams.getLogin(), false, NotificationType.SENDING);
        // Once this delete reports one removed row, onParamsDeleted queues the next selection.
        addCommand(new DeleteSendMessageParamsCmd(context, currentParams.getId()));
        updateFolderForReason(currentParams.getSendMessageReason());
        trackSent();
    }

    /**
     * Drafts are not counted; other sends log type, and mail_category only for replies or forwards
     * whose transaction category has info.
     */
    private void trackSent() {
        if (currentParams.getSendMessageReason() != SendMessageReason.DRAFT) {
            Map<String, String> analyticsParams = new HashMap<>();
            analyticsParams.put("type", currentParams.getSendMessageType().getAnalyticsName());
            if (currentParams.getTransactionCategory() != null && currentParams.getSendMessageType() != SendMessageType.NEW_MAIL) {
                MailItemTransactionCategory.TransactionInfo transactionInfo =
                        currentParams.getTransactionCategory().getTransactionInfo();
                if (transactionInfo != null) {
                    {
                        analyticsParams.put("mail_category", transactionInfo.getName());
                    }
                }
            }
            trackAnalyticsEvent(context, analyticsParams);
        }
    }

    @Analytics
    private void trackAnalyticsEvent(Context context, Map<String, String> analyticsParams) {
        // Copies into a LinkedHashMap so the logged event keeps a fixed key order, and logs only
        // when the context is not an AnalyticsContext.
        Map<String, String> analyticsParams1 = new LinkedHashMap<String, String>();
        analyticsParams1.putAll(analyticsParams);
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("Message_Sent_Event", analyticsParams1);
        }
    }

    /**
     * An expanded error keeps two texts: its data goes to the notification and status bar, and its
     * error text is stored as the saved error; a plain simple error uses one string for both.
     */
    private <T> void handleSimpleError(Command<?, T> command, T result, NotificationContext.Builder statusBuilder) {
        String simpleError;
        String error;
        if (result instanceof MailCommandStatus.EXPANDED_SIMPLE_ERROR) {
            MailCommandStatus.EXPANDED_SIMPLE_ERROR expandedError = (MailCommandStatus.EXPANDED_SIMPLE_ERROR) result;
            simpleError = expandedError.getErrorText();
            error = expandedError.getData();
        } else {
            // Reads the text from the command's own result and assumes its data is a String.
            simpleError = (String) ((CommandStatus.SIMPLE_ERROR) command.getResult()).getData();
            error = simpleError;
        }
        statusBuilder.setMessage(error).markBadMessage();
        setErrorState(SendMessageState.BAD_MESSAGE_ERROR, error, simpleError);
        showNotification(NotificationType.SKIPPABLE_ERROR, statusBuilder.build());
        retryPending = true;
        failedParams = currentParams;
        addCommand(new SelectFirstSendMessagePersistParamsCmd(context, retryPending));
    }

    private <T> void onParamsDeleted(T result) {
        // Continues only when exactly one row was deleted; a null result or any other count ends
        // the chain.
        if (result != null && ((CommonResponse) result).getCount() == 1) {
            addCommand(new SelectFirstSendMessagePersistParamsCmd(context, retryPending));
        }
    }

    private boolean isEmptyResultOrCancelled(Object result) {
        return result instanceof MailCommandStatus.EMPTY_RESULT_ERROR || result instanceof CommandStatus.CANCELLED;
    }

    /**
     * Used when the message belongs to an account other than the main profile; with no result, no
     * list or no login match nothing starts and the chain ends.
     */
    private <T> void onAccountsLoaded(T result) {
        if (result != null) {
            CommonResponse<MailboxProfile, ?> response = (CommonResponse<MailboxProfile, ?>) result;
            List<MailboxProfile> list = response.getList();
            if (list != null) {
                for (MailboxProfile profile : list) {
                    if (profile.getLogin().equals(currentParams.getLogin())) {
                        startCommand(currentParams, new BaseMailboxContext(profile));
                        return;
                    }
                }
            }
        }
    }

    /**
     * A failed selection queues nothing; an empty one finishes the run; otherwise the found
     * message gets a fresh progress listener and is sent unless the user has already cancelled it.
     */
    private <T> void onFirstParamsLoaded(T result) {
        if (DatabaseCommand.isSuccess(result)) {
            @SuppressWarnings("unchecked")
            CommonResponse<SendMessagePersistParamsImpl, Long> response =
                    (CommonResponse<SendMessagePersistParamsImpl, Long>) result;
            // The count comes from the selection result, so later messages report the queue size
            // at the time they are loaded.
            pendingCount = response.getCount();
            if (response.getItem() == null) {
                onSendFinished();
            } else {
                currentParams = extractParams(response);
                progressListener = new SendingMailProgressListener(context, currentParams, notifier, pendingCount);
                // A cancelled message returns without queuing anything, so the whole group stops
                // here.
                if (notifier.isSendingCanceled(currentParams.getId())) {
                    return;
                }
                startSending();
            }
        }
    }

    private void startSending() {
        // Offline, nothing is queued: a waiting notification, or the saved error for a message in
        // a skippable error state, is shown and the job is scheduled so sending resumes when a
        // network is back.
        if (NetworkUtils.isNetworkAvailable(context)) {
            MailboxProfile profile = dataManager.getMainProfile().getProfile();
            // The main profile's context is reused when its login matches; otherwise accounts are
            // loaded so onAccountsLoaded can find the right one.
            if (profile != null && profile.getLogin().equals(currentParams.getLogin())) {
                startCommand(currentParams, dataManager.getMainProfile());
            } else {
                addCommand(new LoadAccountsInMailCacheCmd(context));
            }
        } else {
            NotificationContext.Builder builder = NotificationContext.newBuilder()
                    .setDraft(currentParams.getSendMessageReason() == SendMessageReason.DRAFT);
            resetNotifications();
            NotificationType type = NotificationType.WAITING;
            if (currentParams.getState().isSkippable()) {
                type = NotificationType.SKIPPABLE_ERROR;
                applyErrorState(currentParams, builder);
            }
            showNotification(type, builder.build());
            scheduleJob();
        }
    }

    /**
     * Queues the cleanup command and sends the final status, the last failure if any send failed
     * or SENT for the last message, then forgets the current message.
     */
    private void onSendFinished() {
        addCommand(SerialCommandWrapper.wrap(new SendMessageCleanupCmd(context)));
        pendingCount--;
        // If the first selection is empty, progressListener and currentParams were never set, so
        // reportToListener does nothing and the SENT branch is skipped.
        if (retryPending) {
            NotificationContext.Builder statusBuilder = NotificationContext.newBuilder();
            applyErrorState(failedParams, statusBuilder);
            reportToListener(failedParams, NotificationType.SKIPPABLE_ERROR, statusBuilder.build(), failedParams.getSendMessageType());
        } else if (currentParams != null) {
            NotificationContext.Builder statusBuilder = NotificationContext.newBuilder()
                    .setDraft(currentParams.getSendMessageReason() == SendMessageReason.DRAFT);
            reportToListener(currentParams, NotificationType.SENT, statusBuilder.build(), currentParams.getSendMessageType());
        }
        currentParams = null;
    }

    private SendMessagePersistParamsImpl extractParams(
            CommonResponse<SendMessagePersistParamsImpl, Long> response) {
        return response.getItem();
    }

    /**
     * Rebuilds notification flags and text from the state saved on the params; states other than
     * these two add nothing.
     */
    private void applyErrorState(SendMessagePersistParamsImpl params, NotificationContext.Builder statusBuilder) {
        if (params.getState() == SendMessageState.NO_AUTH_ERROR) {
            statusBuilder.setNoAuth(true).setMessage(params.getSendingErrorMessage());
        } else if (params.getState() == SendMessageState.BAD_MESSAGE_ERROR) {
            statusBuilder.markBadMessage().setMessage(params.getSendingErrorMessage());
        }
    }

    /**
     * Clears this message's earlier error, waiting and skippable notifications before a new
     * attempt or a new waiting notice.
     */
    private void resetNotifications() {
        notifier.cancelNotifications(currentParams.getGeneratedParamId(), currentParams.getLogin(), false,
                NotificationType.ERROR, NotificationType.WAITING, NotificationType.SKIPPABLE_ERROR);
    }

    private void showNotification(NotificationType type, NotificationContext statusBuilder) {
        notifier.showNotification(currentParams, type, statusBuilder);
        reportToListener(currentParams, type, statusBuilder, currentParams.getSendMessageType());
    }

    /**
     * Does nothing before the first message gives a listener; a SENT status carries only the count
     * and type, while other types also name the account, notification id and params.
     */
    private void reportToListener(SendMessagePersistParamsImpl params, NotificationType type,
                                  NotificationContext statusBuilder, SendMessageType sendType) {
        if (progressListener != null) {
            if (type == NotificationType.SENT) {
                progressListener.forwardProgress(SendingStatus.builder()
                        .setNotificationContext(statusBuilder)
                        .setNotificationType(type)
                        .setMessageCount(pendingCount)
                        .setSendType(sendType)
                        .build());
            } else {
                progressListener.forwardProgress(SendingStatus.builder()
                                .setNotificationContext(statusBuilder)
                                .setNotificationType(type)
                                .setMessageCount(pendingCount)
                                .setAccountLogin(params.getLogin())
                                .setNotificationId(SendMailService.getNotificationId(
                                        params.getGeneratedParamId(), type))
                                .setParamsId(params.getId())
                                .setSendingMessageId(params.getGeneratedParamId())
                                .setSendType(sendType)
                                .build()
                );
            }
        }
    }


    /**
     * sentCount goes up only in onSuccess; messages counted through onAlreadyDone are not
     * included.
     */
    private void finishWithCount() {
        setResult(sentCount);
    }

    private void markAsSending() {
        ChangeMessagePersistParamsStateCmd.Params params =
                new ChangeMessagePersistParamsStateCmd.Params(currentParams.getId(), SendMessageState.SENDING);
        addCommand(new ChangeMessagePersistParamsStateCmd(context, params));
    }

    /**
     * Clears the done flag, builds the send command from the account's transport, records it as
     * runningCommand so its result is found, marks the params SENDING, and shows the first
     * progress notification.
     */
    private void startCommand(SendMessagePersistParamsImpl params, MailboxContext mailboxContext) {
        done = false;
        resetNotifications();
        MailboxCommand command = mailboxContext.getTransport().createSendCommand(context, mailboxContext, params, progressListener);
        addCommand(command);
        runningCommand = (Cancelable) command;
        progressListener.setCommand(runningCommand);
        markAsSending();
        progressListener.tryUpdate();
    }

    /**
     * Updates the in-memory params so later notifications show the new state, and queues the same
     * change to be saved.
     */
    private void setErrorState(SendMessageState state, String statusBarText, String errorText) {
        currentParams.setState(state);
        currentParams.setSendingErrorMessage(statusBarText);
        ChangeMessagePersistParamsStateCmd.Params params =
                new ChangeMessagePersistParamsStateCmd.Params(currentParams.getId(),
                        state, statusBarText, errorText);
        addCommand(new ChangeMessagePersistParamsStateCmd(context, params));
    }

    private void setStateMessage(SendMessageState state, String statusBarText) {
        setErrorState(state, statusBarText, statusBarText);
    }

    /**
     * Reads the field once so the null check and the returned value refer to the same message; its
     * SENDING notification is cancelled before it is returned.
     */
    SendMessagePersistParamsImpl getParamsAndNotify() {
        SendMessagePersistParamsImpl current = this.currentParams;
        if (current != null) {
            notifier.cancelNotifications(current.getGeneratedParamId(), current.getLogin(), false, NotificationType.SENDING);
        }
        return current;
    }

    /**
     * Only on Android N and later; the job needs any network and targets SendMailServiceScheduler,
     * and scheduling again with the same id replaces the pending job.
     */
    private void scheduleJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(100,
                    new ComponentName(context, SendMailServiceScheduler.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobScheduler.schedule(builder.build());
        }
    }

    public SendMessagePersistParamsImpl getCurrentParams() {
        return currentParams;
    }

    /**
     * Uses the value from getCurrentProfileId: for either of the two listed ids it refreshes that
     * id on the main thread after 500 ms, otherwise scheduled sends refresh the fixed id 500014.
     */
    private void updateFolderForReason(SendMessageReason sendMessageReason) {
        final long currentFolderId = dataManager.getCurrentProfileId();
        if (currentFolderId == 500001L
                || currentFolderId == 500000L) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataManager.refreshFolder(currentFolderId);
                }
            }, 500);
        } else if (sendMessageReason == SendMessageReason.SCHEDULE) {
            dataManager.refreshFolder(500014L);
        }
    }

    @Override
    public boolean isAlreadyDone() {
        return runningCommand instanceof AlreadyDoneAware && ((AlreadyDoneAware) runningCommand).isAlreadyDone() || done;
    }
}
