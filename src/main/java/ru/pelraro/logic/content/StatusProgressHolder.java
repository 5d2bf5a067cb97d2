/*
 * Keeps the latest SendingStatus and one optional listener, and replays the stored status as soon
 * as a listener is set.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.ProgressListener;

public class StatusProgressHolder implements ProgressListener {

    @Nullable
    private transient ProgressListener<SendingStatus> listener;
    @Nullable
    private transient SendingStatus status;

    @Override
    public void updateProgress(Object progress) {
        // The raw progress is cast, so any argument other than a SendingStatus or null throws
        // ClassCastException.
        setStatus((SendingStatus) progress);
    }

    public void setListener(ProgressListener<SendingStatus> listener) {
        this.listener = listener;
        if (status == null) {
            return;
        }
        listener.updateProgress(status);
    }

    public void removeListener(ProgressListener<SendingStatus> listener) {
        // Removes only the currently set instance, so removing an older listener leaves a newer
        // one in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setStatus(SendingStatus status) {
        // A null status is not stored and does not erase the old one, but it is still forwarded to
        // the listener.
        if (status != null) {
            this.status = status;
        }
        if (listener == null) {
            return;
        }
        listener.updateProgress(status);
    }

    /**
     * Does not notify the listener.
     */
    public void clearStatus() {
        this.status = null;
    }
}
