package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Allows to watch finishing of an external {@link java.util.concurrent.Future}
 * associated with a command
 */
public interface CommandMonitor {

    /**
     * Callbacks for the end of each registered command and for the overall finish.
     */
    interface MonitorListener {
        void onCommandFinished(Command<?, ?> command);
        void onFinished();
    }

    /**
     * Register command with an external future, no listener provided
     * @param command - command
     * @param future - future
     */
    void register(Command<?, ?> command, Future<?> future);

    /**
     * Same as register, but the listener is told when the command's future finishes.
     */
    void registerWithListener(Command<?, ?> command, Future<?> future, MonitorListener listener);
}
