/*
 * Holds one snackbar message as a mutable builder: every setter returns the same instance so calls
 * can be chained, and the getters read the values back for whoever shows it. The duration starts
 * at DEFAULT_DURATION and the callback starts as a no-op. The persistent and retryable flags start
 * false, and once set nothing here turns them off again.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.StringRes;
import android.view.View;


/**
 * One message for the app's snackbar: its text, an optional action, how long it stays and who is
 * told when it is shown and dismissed.
 */
public class SnackbarMessage {

    /**
     * How long a message stays when no duration is set, in milliseconds.
     */
    private static final int DEFAULT_DURATION = 2750;

    private String text;
    @StringRes
    private int titleResId;
    private String actionText;
    private View.OnClickListener actionListener;
    private View.OnClickListener clickListener;
    /**
     * Both getDisplayTime and getAutoHideDelay return this value unchanged; setDuration overwrites
     * it without any range check.
     */
    private int duration = DEFAULT_DURATION;
    private boolean permanent;
    private boolean retryable;
    /**
     * Each message gets its own no-op callback from the factory, so it can be notified without a
     * null check unless setCallback is given null.
     */
    private FolderLoginListener.SnackCallback callback = SnackMessageFactory.defaultCallback();

    public SnackbarMessage setText(String text) {
        this.text = text;
        return this;
    }

    public SnackbarMessage setMessage(String message) {
        // Same as setText: both names write the one text field.
        return setText(message);
    }

    public SnackbarMessage setTitleResId(@StringRes int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public SnackbarMessage setAction(String actionText, View.OnClickListener actionListener) {
        this.actionText = actionText;
        this.actionListener = actionListener;
        return this;
    }

    public SnackbarMessage setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public SnackbarMessage setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SnackbarMessage setCallback(FolderLoginListener.SnackCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A persistent message stays until it is replaced or dismissed; it is never hidden on a timer.
     */
    public SnackbarMessage markPersistent() {
        this.permanent = true;
        return this;
    }

    /**
     * The action of a retryable message retries in place, so the snackbar stays after a tap on it.
     */
    public SnackbarMessage markRetryable() {
        this.retryable = true;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getActionText() {
        return actionText;
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getDisplayTime() {
        return duration;
    }

    /**
     * Derived from the persistent flag, so every message auto-hides until markPersistent is
     * called.
     */
    public boolean isAutoHide() {
        return !permanent;
    }

    public int getAutoHideDelay() {
        return duration;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public boolean keepOnAction() {
        return retryable;
    }

    public FolderLoginListener.SnackCallback getCallback() {
        return callback;
    }

    public static class SnackMessageFactory {

        /**
         * A callback that ignores both events, for messages nobody waits on.
         */
        public static FolderLoginListener.SnackCallback defaultCallback() {
            // A new instance on every call, one for each message built without a callback of its
            // own.
            return new FolderLoginListener.SnackCallback() {
                @Override
                public void onDismissed() {
                }

                @Override
                public void onShown() {
                }
            };
        }
    }
}
