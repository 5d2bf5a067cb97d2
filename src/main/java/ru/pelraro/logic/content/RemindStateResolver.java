/*
 * Visitor that gives the reminder state of a mail entity; each visit overload forwards to a typed
 * resolve method. Messages and thread representations report their own hasReminder value. Plain
 * threads and meta threads always give NO_REMIND. visit returns Object, so callers going through
 * EntityVisitor must cast the result to MailItem.RemindState.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class RemindStateResolver implements EntityVisitor {
    @Override
    public Object visit(MailMessage mailMessage) {
        return resolveMessage(mailMessage);
    }

    @Override
    public Object visit(MailThread mailThread) {
        return resolveThread(mailThread);
    }

    @Override
    public Object visit(MailThreadRepresentation mailThread) {
        return resolveRepresentation(mailThread);
    }

    @Override
    public Object visit(MetaThread metaThread) {
        return resolveMetaThread(metaThread);
    }

    public MailItem.RemindState resolveMessage(MailMessage mailMessage) {
        return mailMessage.hasReminder();
    }

    public MailItem.RemindState resolveRepresentation(MailThreadRepresentation mailThread) {
        return mailThread.hasReminder();
    }

    public MailItem.RemindState resolveThread(MailThread mailThread) {
        return MailItem.RemindState.NO_REMIND;
    }

    public MailItem.RemindState resolveMetaThread(MetaThread metaThread) {
        return MailItem.RemindState.NO_REMIND;
    }
}
