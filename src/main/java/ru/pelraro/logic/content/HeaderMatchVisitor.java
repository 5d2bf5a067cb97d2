/*
 * Tests whether an entity corresponds to the header given at construction. A message matches on
 * its message id and a representation on its thread id, while threads and meta threads never
 * match. Each visit forwards to the matching public method.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.header.HeaderInfo;

public class HeaderMatchVisitor implements EntityVisitor<Boolean> {

    /**
     * Fixed at construction; the message and representation match methods read it.
     */
    @NonNull
    private final HeaderInfo headerInfo;

    @Override
    public Boolean visit(final MailMessage message) {
        return matchesMessage(message);
    }

    @Override
    public Boolean visit(final MailThread thread) {
        return matchesThread(thread);
    }

    @Override
    public Boolean visit(final MailThreadRepresentation representation) {
        return matchesRepresentation(representation);
    }

    @Override
    public Boolean visit(final MetaThread metaThread) {
        return matchesMeta(metaThread);
    }

    public HeaderMatchVisitor(@NonNull HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Boolean matchesMessage(MailMessage mailMessage) {
        return headerInfo.getMailMessageId().equals(mailMessage.getMailMessageId());
    }

    /**
     * A null or empty header thread id never matches, even when the representation's thread id is
     * also empty, because TextUtils.isEmpty short-circuits before the equals call.
     */
    public Boolean matchesRepresentation(MailThreadRepresentation representation) {
        return !TextUtils.isEmpty(headerInfo.getThreadId())
                && headerInfo.getThreadId().equals(representation.getMailThreadId());
    }

    public Boolean matchesThread(MailThread thread) {
        return false;
    }

    public Boolean matchesMeta(MetaThread metaThread) {
        return false;
    }
}
