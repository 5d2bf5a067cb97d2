/*
 * Maps each entity kind to a long key: three kinds use the int hashCode of one id, and meta
 * threads use their folder id directly.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class HashCodeVisitor implements EntityVisitor<Long> {

    @Override
    public Long visit(final MailMessage message) {
        return hashMessage(message);
    }

    @Override
    public Long visit(final MailThread thread) {
        return hashThread(thread);
    }

    @Override
    public Long visit(final MailThreadRepresentation representation) {
        return hashRepresentation(representation);
    }

    @Override
    public Long visit(final MetaThread metaThread) {
        return hashMeta(metaThread);
    }

    /**
     * The int hash is widened to long, so the results of the three hashCode-based methods stay
     * within the int range.
     */
    public Long hashMessage(MailMessage mailMessage) {
        return (long) mailMessage.getMailMessageId().hashCode();
    }

    /**
     * Keyed by the last message id alone, so two representations with the same last message id get
     * equal keys.
     */
    public Long hashRepresentation(MailThreadRepresentation representation) {
        return (long) representation.getLastMessageId().hashCode();
    }

    public Long hashThread(MailThread thread) {
        return (long) thread.getId().hashCode();
    }

    public Long hashMeta(MetaThread metaThread) {
        return metaThread.getFolderId();
    }
}
