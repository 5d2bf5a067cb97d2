/*
 * Pulls the data out of a command's result only when that result is an error status, and turns it
 * into text.
 */
package ru.pelraro.util;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * The message of a failed command, for showing to the user: the text an error status carries, the
 * message of the exception it carries, else null.
 */
public class ErrorParser {

    @Nullable
    public String getMessage(Command<?, ?> command) {
        Object result = command.getResult();
        if (!(result instanceof CommandStatus.ERROR)) {
            return null;
        }
        Object data;
        try {
            data = ((CommandStatus<?>) result).getData();
        } catch (IllegalStateException e) {
            // an error status without data
            return null;
        }
        if (data instanceof Throwable) {
            // The throwable's message may itself be null.
            return ((Throwable) data).getMessage();
        }
        // Any other data gives its toString, so String data comes back as it is.
        return data == null ? null : data.toString();
    }
}
