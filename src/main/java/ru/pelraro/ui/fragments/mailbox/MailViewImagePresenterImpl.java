/*
 * Reacts to the loading mode manager turning enabled or disabled: on disabled it tells the view to
 * save, and on enabled to cancel and then close. The stopped flag blocks listener registration and
 * view calls once clear has run, and it is the only field kept in the parcelable State. started is
 * set by hasPendingState and gates the listener callbacks, so onEnabled and onDisabled do nothing
 * before the first hasPendingState call.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

class MailViewImagePresenterImpl implements LoadingModeManager.LoadingModeListener, RestorableView {
    private final MailboxActionCallbacks view;
    private final LoadingModeManager manager;
    private boolean started;
    /**
     * volatile, so a write made on one thread is seen by reads on another.
     */
    private volatile boolean stopped;

    public MailViewImagePresenterImpl(LoadingModeManager manager, MailboxActionCallbacks view) {
        this.view = view;
        this.manager = manager;
    }

    @Override
    public void prepare() {
        if (!stopped) {
            manager.addListener(this);
        }
    }

    @Override
    public boolean hasPendingState() {
        // Marks started before any check, so later mode changes reach the view.
        started = true;
        final boolean authorized = manager.isEnabled();
        if (!authorized && !stopped) {
            view.onSave();
        }
        // Example: with the manager disabled and not stopped, it calls onSave and returns false;
        // when enabled or stopped, it returns true without touching the view.
        return authorized || stopped;
    }

    @Override
    public void clear() {
        if (!stopped) {
            view.onCancel();
            view.onClose();
            manager.removeListener(this);
        }
        // Set even when already stopped, so a second clear makes no view calls.
        stopped = true;
    }

    @Override
    public void refresh() {
        // Clears stopped and detaches the listener; prepare must run again to re-register it.
        stopped = false;
        manager.removeListener(this);
    }

    @Override
    public Parcelable saveState() {
        return createState();
    }

    @Override
    public void restoreState(@NonNull Parcelable state) {
        stopped = ((State) state).stopped;
    }

    @Override
    public void onEnabled() {
        if (started) {
            view.onCancel();
            view.onClose();
        }
    }

    public State createState() {
        return new State(stopped);
    }

    @Override
    public void onDisabled() {
        if (started) {
            view.onSave();
        }
    }

    public static class State implements Parcelable {
        private final boolean stopped;

        private State(boolean stopped) {
            this.stopped = stopped;
        }

        protected State(Parcel in) {
            // Reads the single byte written by writeToParcel, where nonzero means stopped.
            stopped = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (stopped ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
