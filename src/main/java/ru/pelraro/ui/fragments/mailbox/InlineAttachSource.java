/*
 * Wraps a loaded letter's content and hands its attachment list to MailWebViewClient, which looks
 * up each "cid:" image in it.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.util.Collection;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

/**
 * The attachments of a loaded letter, for the inline images of its body.
 */
public class InlineAttachSource implements MailWebViewClient.AttachSource {

    private final MailMessageContent content;

    public InlineAttachSource(MailMessageContent content) {
        this.content = content;
    }

    @Override
    public Collection<Attach> getAttaches() {
        // Read from the content on each call; nothing is cached here.
        return content.getAttachList();
    }
}
