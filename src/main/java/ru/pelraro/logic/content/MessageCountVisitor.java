/*
 * Counts the messages an entity stands for: one for a single message, the stored count for a
 * thread representation, and zero for threads and meta threads.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class MessageCountVisitor implements EntityVisitor<Integer> {

    @Override
    public Integer visit(final MailMessage message) {
        return countMessage(message);
    }

    @Override
    public Integer visit(final MailThread thread) {
        return countThread(thread);
    }

    @Override
    public Integer visit(final MailThreadRepresentation representation) {
        return countRepresentation(representation);
    }

    @Override
    public Integer visit(final MetaThread metaThread) {
        return countMeta(metaThread);
    }

    public Integer countMessage(MailMessage mailMessage) {
        return 1;
    }

    /**
     * Takes the count as stored on the representation rather than counting messages.
     */
    public Integer countRepresentation(MailThreadRepresentation representation) {
        return representation.getMessagesCount();
    }

    /**
     * Returns zero regardless of the thread's contents; countMeta does the same.
     */
    public Integer countThread(MailThread thread) {
        return 0;
    }

    public Integer countMeta(MetaThread metaThread) {
        return 0;
    }
}
