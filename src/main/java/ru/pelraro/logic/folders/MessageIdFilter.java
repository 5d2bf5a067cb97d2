/*
 * Accepts only a mail message whose id equals the stored one; a null stored id matches nothing,
 * since equals with null is false.
 */
package ru.pelraro.logic.folders;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;

public class MessageIdFilter implements BaseMailMessagesAdapter.MailItemFilter<MailMessage> {

    private final String messageId;

    public MessageIdFilter(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public boolean accepts(MailMessage item) {
        return item.getId().equals(messageId);
    }
}
