/*
 * Holds progress listeners and pushes data to them through notifyObservers.
 */
package ru.pelraro.mailbox.cmd;

import java.util.List;

/**
 * A command that reports progress to its observers.
 */
public interface MailboxObservable<T> {

    void addObserver(ProgressListener<T> observer);

    void removeObserver(ProgressListener<T> observer);

    List<ProgressListener<T>> getObservers();

    void notifyObservers(T data);
}
