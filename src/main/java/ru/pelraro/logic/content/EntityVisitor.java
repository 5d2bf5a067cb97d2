/*
 * Visitor contract over the four mail entity kinds, with one visit overload per kind, each
 * returning a result of the visitor's chosen type R.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public interface EntityVisitor<R> {
    R visit(MailMessage message);
    R visit(MailThread thread);
    R visit(MailThreadRepresentation representation);
    R visit(MetaThread metaThread);
}
