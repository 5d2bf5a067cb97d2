/*
 * Immutable snapshot of one sending notification. It holds the notification context and type,
 * message count, account, notification and params ids, sending message id and send type, plus the
 * wall-clock time it was made. SendingSnackbarController reads these fields to pick and fill a
 * snackbar and to build retry and edit intents. The nested Builder collects the same values
 * mutably, and build creates a new snapshot each time it is called.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.sendmessage.NotificationContext;
import ru.pelraro.logic.sendmessage.NotificationType;

public class SendingStatus {

    private final NotificationContext notificationContext;
    private final NotificationType notificationType;
    private final int messageCount;
    private final String accountLogin;
    private final int notificationId;
    private final long paramsId;
    private final String sendingMessageId;
    /**
     * Set from System.currentTimeMillis in the constructor rather than passed in. When the builder
     * is used, this is the moment build runs.
     */
    private final long creationTime;
    private final SendMessageType sendType;

    /**
     * Every field except creationTime is stored exactly as passed, with no validation, so a null
     * context or type is kept as is.
     */
    public SendingStatus(NotificationContext notificationContext, NotificationType notificationType,
                         int messageCount, String accountLogin, int notificationId, long paramsId, String sendingMessageId, SendMessageType sendType) {
        this.notificationContext = notificationContext;
        this.notificationType = notificationType;
        this.messageCount = messageCount;
        this.accountLogin = accountLogin;
        this.notificationId = notificationId;
        this.paramsId = paramsId;
        this.sendingMessageId = sendingMessageId;
        this.sendType = sendType;
        this.creationTime = System.currentTimeMillis();
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public NotificationContext getNotificationContext() {
        return notificationContext;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getAccountLogin() {
        return accountLogin;
    }

    public long getParamsId() {
        return paramsId;
    }

    public String getSendingMessageId() {
        return sendingMessageId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * May be null, because the constructor stores whatever it is given, including the builder's
     * default when no send type was set.
     */
    @Nullable
    public SendMessageType getSendType() {
        return sendType;
    }

    /**
     * Prints only the context and the type, under the labels shown.
     */
    @Override
    public String toString() {
        return "Status{" +
                "mNotificationContext=" + notificationContext +
                ", mCurrentOperationStatus=" + notificationType +
                '}';
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unset fields keep Java defaults: null for objects and 0 for counts and ids. Setters return
     * this for chaining.
     */
    public static class Builder {

        private NotificationContext notificationContext;
        private NotificationType notificationType;
        private int messageCount;
        private String accountLogin;
        private int notificationId;
        private long paramsId;
        private String sendingMessageId;
        private SendMessageType sendType;

        public Builder setNotificationContext(NotificationContext notificationContext) {
            this.notificationContext = notificationContext;
            return this;
        }

        public Builder setNotificationType(NotificationType notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public Builder setMessageCount(int messageCount) {
            this.messageCount = messageCount;
            return this;
        }

        public Builder setAccountLogin(String accountLogin) {
            this.accountLogin = accountLogin;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setParamsId(long paramsId) {
            this.paramsId = paramsId;
            return this;
        }

        public Builder setSendingMessageId(String sendingMessageId) {
            this.sendingMessageId = sendingMessageId;
            return this;
        }

        public Builder setSendType(SendMessageType sendType) {
            this.sendType = sendType;
            return this;
        }


        /**
         * Each call makes a new status with a fresh creation time, so one builder can yield
         * several snapshots that differ only in that time.
         */
        public SendingStatus build() {
            return new SendingStatus(notificationContext, notificationType, messageCount, accountLogin, notificationId, paramsId, sendingMessageId, sendType);
        }
    }
}
