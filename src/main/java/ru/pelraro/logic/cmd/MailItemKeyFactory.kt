/*
 * Builds MailEntityReference keys for messages, meta threads and thread representations. Every key
 * uses the FOLDER container type and a sort token taken from TimestampKeys. Messages and
 * representations use their own folder id as the container id. Meta threads use "0" as the
 * container id and their folder id, as text, as the entity id.
 */
package ru.pelraro.logic.cmd

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

class MailItemKeyFactory() {

    /**
     * A single timestamp helper is shared by all three builders.
     */
    private val timestamps: TimestampKeys = TimestampKeys()

    fun fromMessage(message: MailMessage) = build(account = message.accountName,
            containerType = MailEntityContainerType.FOLDER, containerId = message.folderId.toString(),
            entityType = MailEntityType.MESSAGE, entityId = message.mailMessageId,
            sortToken = timestamps.timestampOf(message))

    fun fromMetaThread(metaThread: MetaThread) = build(account = metaThread.account, containerType = MailEntityContainerType.FOLDER,
            containerId = 0L.toString(), entityType = MailEntityType.META_THREAD, entityId = metaThread.folderId.toString(),
            sortToken = timestamps.timestampOf(metaThread))

    fun fromRepresentation(representation: MailThreadRepresentation) = build(account = representation.mailThread.accountName,
            containerType = MailEntityContainerType.FOLDER, containerId = representation.folderId.toString(),
            entityType = MailEntityType.THREAD, entityId = representation.mailThread.id,
            sortToken = timestamps.timestampOf(representation))

    /**
     * Fills all six fields of a new reference in one apply block and returns it.
     */
    private fun build(account: String,
                      containerType: MailEntityContainerType,
                      containerId: String,
                      entityType: MailEntityType,
                      entityId: String,
                      sortToken: String) = MailEntityReference().apply {
        this.accountName = account
        this.containerType = containerType
        this.containerId = containerId
        this.entityType = entityType
        this.entityId = entityId
        this.sortToken = sortToken
    }

    class TimestampKeys {

        fun timestampOf(message: MailMessage) = message.date.time.toString()

        /**
         * The meta thread date is multiplied by 1000, unlike the other two, which read date.time
         * directly; for example, 1700 becomes "1700000".
         */
        fun timestampOf(metaThread: MetaThread) = (metaThread.date * 1000).toString()

        fun timestampOf(representation: MailThreadRepresentation) = representation.date.time.toString()

    }
}
