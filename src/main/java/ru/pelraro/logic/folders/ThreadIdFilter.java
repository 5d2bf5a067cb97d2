/*
 * Accepts only a thread representation whose underlying mail thread has the stored id; a null
 * stored id matches nothing, because equals with null returns false.
 */
package ru.pelraro.logic.folders;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;

public class ThreadIdFilter implements BaseMailMessagesAdapter.MailItemFilter<MailThreadRepresentation> {

    private final String threadId;

    public ThreadIdFilter(String threadId) {
        this.threadId = threadId;
    }

    @Override
    public boolean accepts(MailThreadRepresentation item) {
        return item.getMailThread().getId().equals(threadId);
    }
}
