/*
 * Builds short one-line text labels for the four visitable entity kinds through visitor double
 * dispatch: each visit overload forwards to a public describe method that reads one to three id
 * fields of its entity. describeAll runs a single visitor over a list and joins the labels, each
 * followed by a newline.
 */
package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;

public class DescriptionVisitor implements EntityVisitor<String> {

    @Override
    public String visit(final MailMessage message) {
        return describeMessage(message);
    }

    @Override
    public String visit(final MailThread thread) {
        return describeThread(thread);
    }

    @Override
    public String visit(final MailThreadRepresentation representation) {
        return describeRepresentation(representation);
    }

    @Override
    public String visit(final MetaThread metaThread) {
        return describeMeta(metaThread);
    }

    public String describeMessage(MailMessage message) {
        return "MailMessage(id=" + message.getMailMessageId() + ", folderId=" + message.getFolderId() + ")";
    }

    public String describeRepresentation(MailThreadRepresentation representation) {
        return "MailThreadRepresentation(" +
                "lastMessageId=" + representation.getLastMessageId() +
                ", threadId=" + representation.getMailThreadId() +
                ", folderId=" + representation.getFolderId() +
                ")";
    }

    public String describeThread(MailThread thread) {
        return "MailThread(id=" + thread.getId() + ")";
    }

    public String describeMeta(MetaThread metaThread) {
        return "MetaThread(" + metaThread.getFolderId() + ")";
    }

    /**
     * Each entity chooses its own overload through acceptVisitor, so the list may mix kinds. Two
     * entries give the first label, a newline, the second label and a trailing newline; an empty
     * list gives an empty string.
     */
    public static <V extends VisitableEntity<?>> String describeAll(List<V> entities) {
        DescriptionVisitor descriptionVisitor = new DescriptionVisitor();
        StringBuilder builder = new StringBuilder();

        for (final V entity : entities) {
            builder.append(entity.acceptVisitor(descriptionVisitor));
            builder.append("\n");
        }

        return builder.toString();
    }
}
