/*
 * Immutable value built through its nested Builder: the builder collects flags and numbers, build
 * copies them into final fields, and the getters only read. Several getters come in pairs over one
 * field, so one setter drives both names. setMessage feeds getErrorText and getErrorMessage,
 * setNoAuth feeds isNoAuth and isAuthError, and markBadMessage feeds isInvalidRecipient and
 * isNotRetryable. Any value left unset stays false, zero or null.
 */
package ru.pelraro.logic.sendmessage;

import android.support.v4.app.NotificationCompat;

/**
 * What one sending notification shows: draft or mail, the upload progress, and for an error its
 * text and kind (no connection, no authorization, a message the server refused).
 */
public class NotificationContext {

    private final boolean draft;
    private final int progressMax;
    private final int progress;
    private final NotificationCompat.Builder builder;
    private final String errorText;
    private final boolean noConnection;
    private final boolean noAuth;
    private final boolean badMessage;

    /**
     * Copies the builder's values, so changing the Builder after build does not alter this
     * instance. The notification builder itself is shared by reference.
     */
    private NotificationContext(Builder builder) {
        this.draft = builder.draft;
        this.progressMax = builder.max;
        this.progress = builder.current;
        this.builder = builder.notificationBuilder;
        this.errorText = builder.message;
        this.noConnection = builder.noConnection;
        this.noAuth = builder.noAuth;
        this.badMessage = builder.badMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isDraft() {
        return draft;
    }

    /**
     * Progress and its maximum are whatever the caller set, e.g. 3 of 10. No range check is done
     * here.
     */
    public int getProgressMax() {
        return progressMax;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The builder of the running sending notification, reused for its progress updates; null
     * when none was handed on.
     */
    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getErrorMessage() {
        return errorText;
    }

    public boolean isNoAuth() {
        return noAuth;
    }

    public boolean isAuthError() {
        return noAuth;
    }

    /**
     * A message the server refused (for example for its recipients) is not sent again as it is.
     */
    public boolean isInvalidRecipient() {
        return badMessage;
    }

    public boolean isNotRetryable() {
        return badMessage;
    }

    /**
     * Without a connection a tap on the notification sends the queue again.
     */
    public boolean isRetryOnClick() {
        return noConnection;
    }

    /**
     * Includes the error text and flags but not the notification builder.
     */
    @Override
    public String toString() {
        return "NotificationContext{draft=" + draft + ", progress=" + progress + "/" + progressMax
                + ", errorText='" + errorText + "', noConnection=" + noConnection + ", noAuth=" + noAuth
                + ", badMessage=" + badMessage + '}';
    }

    public static class Builder {
        private boolean draft;
        /**
         * Becomes progressMax, and current becomes progress.
         */
        private int max;
        private int current;
        private NotificationCompat.Builder notificationBuilder;
        private String message;
        private boolean noConnection;
        private boolean noAuth;
        private boolean badMessage;

        public Builder setDraft(boolean draft) {
            this.draft = draft;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        public Builder setCurrent(int current) {
            this.current = current;
            return this;
        }

        public Builder setNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
            this.notificationBuilder = notificationBuilder;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNoConnection(boolean noConnection) {
            this.noConnection = noConnection;
            return this;
        }

        public Builder setNoAuth(boolean noAuth) {
            this.noAuth = noAuth;
            return this;
        }

        /**
         * One-way: no setter clears the flag once it is marked.
         */
        public Builder markBadMessage() {
            this.badMessage = true;
            return this;
        }

        public NotificationContext build() {
            return new NotificationContext(this);
        }
    }
}
