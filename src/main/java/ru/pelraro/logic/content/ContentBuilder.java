package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;

/**
 * Fluent builder for content operations. Each with* method returns the concrete builder type T, so
 * calls can be chained.
 */
public interface ContentBuilder<T extends ContentBuilder<?>> extends AccessChecks<T> {

    /**
     * Each execute overload may throw AccessibilityException when the access checks fail.
     */
    Undoable execute() throws AccessibilityException;

    Undoable execute(long folderId) throws AccessibilityException;

    Undoable execute(MarkOperation markOperation) throws AccessibilityException;

    T withUndoListener(UndoPreparedListener listener);

    T withCommandSubmitter(CommandSubmitter commandSubmitter);

    T withHandler(MailContentApi.Handler2<MailContentApi.CompletedCallback> handler2);

    T withPinCheck(boolean requiresPin);

    Undoable executeAsync() throws AccessibilityException;

    /**
     * Turns off the access checks for later execution.
     */
    T withoutChecks() throws AccessibilityException;
}
