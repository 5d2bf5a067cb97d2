/*
 * Produces a timestamp key for any of the four mail entity kinds through EntityVisitor, with each
 * visit forwarding to a resolveKey overload on MailItemKeyFactory.TimestampKeys. As in the
 * reference resolver, a thread is keyed by its representation in the folder given at construction.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.MailItemKeyFactory

internal class MailboxFolderKeyResolver(private val folderId: Long) : EntityVisitor<Any> {

    private val timestampKeys = MailItemKeyFactory.TimestampKeys()

    override fun visit(mailMessage: MailMessage): Any = resolveKey(mailMessage)

    override fun visit(mailThread: MailThread): Any = resolveKey(mailThread)

    override fun visit(representation: MailThreadRepresentation): Any = resolveKey(representation)

    override fun visit(metaThread: MetaThread): Any = resolveKey(metaThread)

    fun resolveKey(mailMessage: MailMessage) = timestampKeys.timestampOf(mailMessage)

    fun resolveKey(metaThread: MetaThread) = timestampKeys.timestampOf(metaThread)

    fun resolveKey(representation: MailThreadRepresentation) = timestampKeys.timestampOf(representation)

    /**
     * Declared as String, while visit returns Any so that one visitor type covers every entity
     * kind.
     */
    fun resolveKey(mailThread: MailThread): String {
        return timestampKeys.timestampOf(mailThread.getRepresentationByFolder(folderId))
    }
}
