/*
 * Base fragment whose subclasses expose an event source of their ResultListener type.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.event.ResultListener;

public abstract class TypedMailboxFragment<T extends ResultListener> extends AbstractUndoHandlerFragment {

    public abstract T getEventSource();

}
