/*
 * Turns any of the four mail entity kinds into a MailEntityReference through the EntityVisitor
 * callbacks. Each callback forwards to a resolveEntityReference overload built on
 * MailItemKeyFactory. Messages, meta threads and representations are passed straight through,
 * while a thread is first narrowed to its representation in the folder given at construction.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.MailItemKeyFactory

internal class MailboxEntityReferenceResolver(private val folderId: Long) : EntityVisitor<MailEntityReference> {

    private val entityResolver = MailItemKeyFactory()

    override fun visit(mailMessage: MailMessage): MailEntityReference = resolveEntityReference(mailMessage)

    override fun visit(mailThread: MailThread): MailEntityReference = resolveEntityReference(mailThread)

    override fun visit(representation: MailThreadRepresentation): MailEntityReference = resolveEntityReference(representation)

    override fun visit(metaThread: MetaThread): MailEntityReference = resolveEntityReference(metaThread)

    fun resolveEntityReference(mailMessage: MailMessage) = entityResolver.fromMessage(mailMessage)

    fun resolveEntityReference(metaThread: MetaThread) = entityResolver.fromMetaThread(metaThread)

    fun resolveEntityReference(representation: MailThreadRepresentation) = entityResolver.fromRepresentation(representation)

    /**
     * The result depends on folderId: the same thread resolved with two different folder ids goes
     * through the representation chosen for each folder.
     */
    fun resolveEntityReference(mailThread: MailThread): MailEntityReference {
        return entityResolver.fromRepresentation(mailThread.getRepresentationByFolder(folderId))
    }
}
