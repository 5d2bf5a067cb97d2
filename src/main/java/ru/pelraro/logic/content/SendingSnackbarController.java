/*
 * Turns SendingStatus updates into a single snackbar shown through a SnackbarUpdater.
 * onStatusChanged stores the latest status and picks a waiting, sending, error or sent view, or
 * hides the snackbar. Every view goes through showOrReplaceSnackbar, so the snackbar field tracks
 * at most one message. Click listeners read the stored status to start retry or edit services or a
 * check-access activity. Clearing touches both the local field and the shared StatusProgressHolder
 * found through Locator. The context always comes from the updater.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.sendmessage.NotificationType;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.utils.Locator;

public class SendingSnackbarController {

    private SnackbarUpdater snackbarUpdater;
    /**
     * Latest non-LOGOUT status. It is null before the first update and after reset or clearStatus;
     * all three click listeners do nothing while it is null.
     */
    private SendingStatus status;
    /**
     * Message currently tracked as on screen, or null. It decides whether the next view replaces
     * the current one or is shown fresh.
     */
    private SnackbarMessage snackbar;

    /**
     * Starts the splash activity with a check_access action for the status's account, then hides
     * the snackbar. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context.
     */
    private View.OnClickListener checkAccessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (status != null) {
                getContext().startActivity(SplashScreenActivity.createIntent(getContext())
                        .setAction("check_access")
                        .putExtra("account_login", status.getAccountLogin())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(getContext().getPackageName()));
                hideSnackbar();
            }
        }
    };

    private Context getContext() {
        return snackbarUpdater.getContext();
    }

    private void hideSnackbar() {
        if (snackbar != null) {
            snackbarUpdater.bindAction(snackbar);
            snackbar = null;
        }
    }

    private void showSnackbar(SnackbarMessage message) {
        this.snackbar = message;
        snackbarUpdater.showMessage(snackbar);
    }

    /**
     * Replace needs the old message, so the field is overwritten only after the updater call.
     */
    private void replaceSnackbar(SnackbarMessage message) {
        snackbarUpdater.replace(snackbar, message);
        snackbar = message;
    }

    private void showOrReplaceSnackbar(SnackbarMessage message) {
        if (snackbar != null) {
            replaceSnackbar(message);
        } else {
            showSnackbar(message);
        }
    }

    public SendingSnackbarController(SnackbarUpdater snackbarUpdater) {
        this.snackbarUpdater = snackbarUpdater;
    }

    /**
     * Only a SENT status is cleared from StatusProgressHolder. Other statuses stay there, and its
     * setListener replays a stored status to the next listener.
     */
    public void reset() {
        if (isSentStatus()) {
            Locator.from(getContext()).locate(StatusProgressHolder.class).clearStatus();
        }
        status = null;
    }

    private boolean isSentStatus() {
        return status != null && status.getNotificationType() == NotificationType.SENT;
    }

    public void onStatusChanged(SendingStatus newStatus) {
        Log.d("SnackbarTest", "updateSnackBarView. State: " + newStatus.getNotificationType().name());
        // LOGOUT never becomes the stored status. It hides the snackbar only when its login equals
        // the stored one; a stored status for login a and a logout for login b leave the snackbar
        // up.
        if (newStatus.getNotificationType() == NotificationType.LOGOUT) {
            if (status != null && (status.getAccountLogin() != null) && status.getAccountLogin().equals(newStatus.getAccountLogin())) {
                hideSnackbar();
            }
            return;
        }

        status = newStatus;
        // ERROR and SKIPPABLE_ERROR share the error view. A type with no case is still stored but
        // changes no snackbar.
        switch (status.getNotificationType()) {
            case WAITING:
                showWaitingSnackbar();
                break;
            case SENDING:
                showSendingSnackbar();
                break;
            case ERROR:
            case SKIPPABLE_ERROR:
                showErrorSnackbar();
                break;
            case SENT:
                showSentSnackbar();
                break;
            case OUTDATED:
                onOutdated();
                break;
        }
    }

    private void onOutdated() {
        hideSnackbar();
    }

    /**
     * Starts a service with the retry mail action, passing the notification type, account and
     * notification id. The snackbar and status are kept.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (status != null) {
                getContext().startService(new Intent("com.my.mail.RETRY_MAIL")
                        .putExtra("notification_type", status.getNotificationType())
                        .putExtra("account", status.getAccountLogin())
                        .putExtra("notification_id", status.getNotificationId())
                        .setPackage(getContext().getPackageName()));
            }
        }
    };

    /**
     * Starts the edit service with the send type, message ids and notification data. It then
     * clears the status in both places and hides the snackbar, so a later click cannot reuse it.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (status != null) {
                getContext().startService(new Intent("com.my.mail.EDIT_NEW_MAIL")
                        .putExtra("extra_from_snackbar", true)
                        .putExtra("extra_send_type", status.getSendType())
                        .putExtra("sending_message_id", status.getSendingMessageId())
                        .putExtra("params_id", status.getParamsId())
                        .putExtra("notification_type", status.getNotificationType())
                        .putExtra("account", status.getAccountLogin())
                        .putExtra("notification_id", status.getNotificationId())
                        .setPackage(getContext().getPackageName()));
                clearStatus();
                hideSnackbar();
            }
        }
    };

    private void showSentSnackbar() {
        // Shows only a fresh status. With the default 3000 ms, a status created 1200 ms ago is
        // shown, while one created 5000 ms ago just hides the current snackbar.
        if (System.currentTimeMillis() - status.getCreationTime() < getInactiveSnackbarDelay()) {
            int text = status.getNotificationContext().isDraft() ? R.string.saved_in_drafts : R.string.message_sent_successful;
            showOrReplaceSnackbar(new SnackbarMessage().setCallback(new FolderLoginListener.SnackCallback() {
                @Override
                public void onDismissed() {
                    // Dismissal clears the status locally and in the holder, so the finished send
                    // is not replayed.
                    clearStatus();
                }

                @Override
                public void onShown() {

                }
            }).setText(getContext().getString(text)).setDuration(getCloseSnackbarDelay()));
        } else {
            hideSnackbar();
        }
        // The send trace stops whether or not the message was shown.
        PerformanceMonitor.from(getContext()).getSendMessageTrace().stop();
    }

    /**
     * Both delays are read from default shared preferences on every call and default to 3000. This
     * one is compared with millisecond timestamps.
     */
    private int getInactiveSnackbarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("inactive_snack_bar_delay", 3000);
    }

    private int getCloseSnackbarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("close_snack_bar_delay", 3000);
    }

    /**
     * Waiting view: the action button retries and tapping the body edits. The message is
     * persistent and marked retryable.
     */
    private void showWaitingSnackbar() {
        int text = status.getNotificationContext().isDraft() ? R.string.no_internet_conection_draft : R.string.no_internet_conection;
        showOrReplaceSnackbar(new SnackbarMessage().setText(getString(text)).setAction(getString(R.string.no_internet_conection_btn), retryClickListener).setClickListener(editClickListener).markRetryable().markPersistent());
    }

    private void showSendingSnackbar() {
        showOrReplaceSnackbar(new SnackbarMessage().setAction(getString(R.string.sending_message_btn), editClickListener).setText(getSendingText()).markPersistent());
    }

    private String getSendingText() {
        // More than one message uses the counted string with the count minus one, so 3 messages
        // pass 2. A count of 1 or less uses the plain text.
        if (status.getMessageCount() > 1) {
            int text = status.getNotificationContext().isDraft() ? R.string.sending_draft_with_count : R.string.sending_message_with_count;
            return getContext().getString(text, status.getMessageCount() - 1);
        }
        return getString(status.getNotificationContext().isDraft() ? R.string.sending_draft : R.string.sending_message);
    }

    /**
     * Every error view gets the edit click on its body and is persistent. The send trace stops
     * here, as it does for SENT.
     */
    private void showErrorSnackbar() {
        showOrReplaceSnackbar(createErrorSnackbar().setClickListener(editClickListener).markPersistent());
        PerformanceMonitor.from(getContext()).getSendMessageTrace().stop();
    }

    private SnackbarMessage createErrorSnackbar() {
        // An auth error takes priority over an invalid recipient, which takes priority over the
        // generic error.
        if (status.getNotificationContext().isAuthError()) {
            return createNoAuthSnackbar();
        } else if (status.getNotificationContext().isInvalidRecipient()) {
            return createInvalidRecipientSnackbar();
        } else {
            return createSendingErrorSnackbar();
        }
    }

    /**
     * The text is formatted with the account login, and the button starts the check-access flow.
     */
    private SnackbarMessage createNoAuthSnackbar() {
        String string = getContext().getString(R.string.no_auth, status.getAccountLogin());
        return new SnackbarMessage().setAction(getString(R.string.no_auth_btn), checkAccessClickListener).setText(string);
    }

    /**
     * Shows the error message carried by the notification context, with an edit button.
     */
    private SnackbarMessage createInvalidRecipientSnackbar() {
        return new SnackbarMessage().setAction(getString(R.string.invalid_recipient_btn), editClickListener).setText(status.getNotificationContext().getErrorMessage());
    }

    private SnackbarMessage createSendingErrorSnackbar() {
        return new SnackbarMessage().setAction(getString(R.string.sending_error_btn), retryClickListener).markRetryable().setText(getString(R.string.sending_error));
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Unlike reset, this clears the holder for any status type, guarded against a null context.
     */
    private void clearStatus() {
        if (getContext() != null) {
            Locator.from(getContext()).locate(StatusProgressHolder.class).clearStatus();
        }
        status = null;
    }

}
