/*
 * Produces a new entity object of the same kind as the one visited by calling that kind's
 * constructor that takes an instance of its own type. Results come back typed only as
 * VisitableEntity, so a caller needing the concrete type must cast.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class EntityWrapVisitor implements EntityVisitor<VisitableEntity<?>> {

    @Override
    public VisitableEntity<?> visit(final MailMessage message) {
        return wrapMessage(message);
    }

    @Override
    public VisitableEntity<?> visit(final MailThread thread) {
        return wrapThread(thread);
    }

    @Override
    public VisitableEntity<?> visit(final MailThreadRepresentation representation) {
        return wrapRepresentation(representation);
    }

    @Override
    public VisitableEntity<?> visit(final MetaThread metaThread) {
        return wrapMeta(metaThread);
    }

    /**
     * Each wrap method returns a fresh object from new and never the argument itself, so an
     * identity comparison against the input is always false.
     */
    public VisitableEntity<?> wrapMessage(MailMessage mailMessage) {
        return new MailMessage(mailMessage);
    }

    public VisitableEntity<?> wrapRepresentation(MailThreadRepresentation representation) {
        return new MailThreadRepresentation(representation);
    }

    public VisitableEntity<?> wrapThread(MailThread thread) {
        return new MailThread(thread);
    }

    public VisitableEntity<?> wrapMeta(MetaThread metaThread) {
        return new MetaThread(metaThread);
    }
}
