/*
 * Accepts a mailbox command with an expected result type and returns an Undoable for it.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.mailbox.cmd.Command;

public interface CommandSubmitter {
    <T> Undoable submit (Command<?, ?> command, Class<T> returnType);
}
