/*
 * Single query, isAlreadyDone, that holders of a cancelled command can consult.
 */
package ru.pelraro.mailbox.cmd;

/**
 * A command that can tell whether its effect already reached the server, even when it was
 * cancelled afterwards.
 */
public interface AlreadyDoneAware {

    boolean isAlreadyDone();
}
