package ru.pelraro.mailbox.cmd;

/**
 * The listener is asked whenever the child command is done.
 */
public interface CommandResultListener {

    <T> void onResult(Command<?, T> command, T result);
}
