/*
 * Caches the latest thread representation and the message count in the thread, each in its own
 * CachedValueNotifier, and forwards either one to a listener only when it changed. wrap returns a
 * listener whose two callbacks each update the matching notifier. notify replays the
 * representation and then the count. clear empties both, so the next value of each is always
 * forwarded.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.copy.MailThreadRepresentationStrategy;
import ru.pelraro.logic.observer.ThreadObserver.ThreadListener;
import ru.pelraro.util.log.Log;

public class ThreadObserver implements Observer<ThreadListener> {
    /**
     * MailThreadRepresentationStrategy supplies the hashing, equality, copying and log text for
     * the representation.
     */
    private final CachedValueNotifier<MailThreadRepresentation, ThreadListener> representation =
            new CachedValueNotifier<>("representation", new MailThreadRepresentationStrategy(), new ValueListener<MailThreadRepresentation, ThreadListener>() {
                @Override
                public void onValueChanged(ThreadListener listener, MailThreadRepresentation value) {
                    listener.onThread(value);
                }
            });

    /**
     * Uses the default strategy. The count arrives as an int and is boxed to Integer in onCount.
     */
    private final CachedValueNotifier<Integer, ThreadListener> counterInThread =
            new CachedValueNotifier<>("counter in thread", new ValueListener<Integer, ThreadListener>() {
                @Override
                public void onValueChanged(ThreadListener listener, Integer value) {
                    listener.onCount(value);
                }
            });

    public void notifyListener(Log log, ThreadListener target) {
        // Either call does nothing if its value was never set or has been cleared.
        representation.notifyCached(log, target);
        counterInThread.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, ThreadListener listener) {
        notifyListener(log, listener);
    }

    public ThreadListener wrapListener(final Log log, final ThreadListener listener) {
        return new ThreadListener() {
            @Override
            public void onThread(MailThreadRepresentation value) {
                representation.update(log, listener, value);
            }

            @Override
            public void onCount(int count) {
                counterInThread.update(log, listener, count);
            }
        };
    }

    @Override
    public ThreadListener wrap(Log log, ThreadListener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        representation.reset(log);
        counterInThread.reset(log);
    }
}
