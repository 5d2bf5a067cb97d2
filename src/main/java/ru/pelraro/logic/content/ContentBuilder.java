/*
 * Fluent contract for actions on mail content. withUndoListener, attachTo and withHandler return
 * the self type T for chaining. moveToFolder, mark, markSpam and markNoSpam return an Undoable.
 * Every action may throw AccessibilityException when the access checks inherited from AccessChecks
 * fail.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;

public interface ContentBuilder<T extends ContentBuilder<?>> extends AccessChecks<T> {

    /**
     * Each action may throw AccessibilityException when the access checks fail.
     */
    ContentBuilder execute() throws AccessibilityException;

    Undoable moveToFolder(long folderId) throws AccessibilityException;

    Undoable mark(MarkOperation markOperation) throws AccessibilityException;

    Undoable markSpam() throws AccessibilityException;

    Undoable markNoSpam() throws AccessibilityException;

    T withUndoListener(UndoPreparedListener listener);

    T attachTo(CommandSubmitter commandSubmitter);

    T withHandler(MailContentApi.CallbackHandler<MailContentApi.CompletedCallback> handler2);
}
