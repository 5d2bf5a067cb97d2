/*
 * Keeps progress listeners and passes each progress value to all of them. A copy-on-write list
 * allows changes to the listeners while a notification runs.
 */
package ru.pelraro.data.cmd.imap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mailbox.cmd.MailboxObservable;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class ObserverList<T> implements MailboxObservable<T> {

    private List<ProgressListener<T>> observers = new CopyOnWriteArrayList<ProgressListener<T>>();

    @Override
    public void addObserver(ProgressListener<T> observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProgressListener<T> observer) {
        observers.remove(observer);
    }

    @Override
    public List<ProgressListener<T>> getObservers() {
        // Returns the live list, so edits made through it change who is notified.
        return observers;
    }

    @Override
    public void notifyObservers(T progress) {
        // Iterates a snapshot, so a listener added during this loop waits for the next
        // notification; a listener added twice is called twice.
        for (ProgressListener<T> observer : observers) {
            observer.updateProgress(progress);
        }
    }
}
