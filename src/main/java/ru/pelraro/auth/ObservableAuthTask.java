/*
 * AsyncTask base for auth work that ends in a Bundle. It also broadcasts progress to registered
 * observers. The result goes to an AuthResultListener held only weakly, so a running task does not
 * keep the listener alive. Cancelled tasks deliver nothing.
 */
package ru.pelraro.auth;

import android.os.AsyncTask;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

public abstract class ObservableAuthTask<Params, Progress> extends AsyncTask<Params, Progress, Bundle> implements MailboxObservable<Progress> {
    /**
     * Copy-on-write lets notifyObservers iterate a snapshot while observers are added or removed
     * from other threads.
     */
    private final CopyOnWriteArrayList<ProgressListener<Progress>> observers = new CopyOnWriteArrayList<>();
    private final WeakReference<AuthResultListener> listenerRef;

    public ObservableAuthTask(AuthResultListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void addObserver(ProgressListener<Progress> observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener<Progress> observer) {
        observers.remove(observer);
    }

    @Override
    public List<ProgressListener<Progress>> getObservers() {
        // Returns the live list itself, not a copy, so callers' edits change who gets notified.
        return getObserverList();
    }

    public CopyOnWriteArrayList<ProgressListener<Progress>> getObserverList() {
        return observers;
    }

    @Override
    public void notifyObservers(Progress message) {
        for (ProgressListener<Progress> observer : observers) {
            if (observer != null) {
                observer.updateProgress(message);
            }
        }
    }

    /**
     * Checks for cancellation before delivery, so a task cancelled after finishing its work does
     * not report. It also stays silent when the listener has already been collected or cleared.
     */
    protected void deliverResult(Bundle result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        final AuthResultListener listener = listenerRef.get();
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPostExecute(Bundle result) {
        deliverResult(result);
    }

    public void clearAndCancel() {
        // Clearing the reference first guarantees no delivery even if the task finishes during the
        // cancel; cancel(true) also interrupts the worker thread.
        listenerRef.clear();
        cancel(true);
    }
}
