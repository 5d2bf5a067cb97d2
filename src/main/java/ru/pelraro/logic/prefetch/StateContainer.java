/*
 * Stack operations through which prefetch states replace, push or pop the active state, plus the
 * two prefetch modes.
 */
package ru.pelraro.logic.prefetch;

import ru.pelraro.logic.content.MailboxContext;

public interface StateContainer extends PrefetchConditions {

    void replaceTop(PrefetcherState prefetcherState);
    void push(PrefetcherState prefetcherState);
    void pop(MailboxContext mailboxContext);

    enum Mode {THREAD, MAIL}
}
