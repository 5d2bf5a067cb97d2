/*
 * A monitor that tracks nothing: register ignores the future, and registerWithListener calls the
 * listener's onFinished at once, on the calling thread.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Monitor that keeps nothing: a finished shared run is released at once, so the next equal command
 * starts a new run.
 */
public class DefaultCommandMonitor implements CommandMonitor {

    @Override
    public void register(Command<?, ?> command, Future<?> future) {
    }

    @Override
    public void registerWithListener(Command<?, ?> command, Future<?> future, MonitorListener listener) {
        listener.onFinished();
    }
}
