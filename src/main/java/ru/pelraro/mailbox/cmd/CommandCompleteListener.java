/*
 * A single-method listener; the command passed in carries its own result.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Told when a command submitted through the data manager is complete; the result is read from the
 * command.
 */
public interface CommandCompleteListener {

    void onCommandComplete(Command command);
}
