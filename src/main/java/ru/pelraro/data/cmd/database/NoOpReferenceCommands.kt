/*
 * Implements MailEntityStorage with no effect: every write method has an empty body and both
 * lookups return null, so nothing is stored and nothing is ever found.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

class NoOpReferenceCommands : MailEntityStorage {
    override fun addMessage(message: MailMessage) {
    }

    override fun addThreadRepresentation(representation: MailThreadRepresentation) {
    }

    override fun addEntityRecord(type: MailEntityType, account: String) {
    }

    override fun addContainerEntity(type: MailEntityType, account: String, containerType: MailEntityContainerType, containerId: String) {
    }

    override fun findThreadEntity(representation: MailThreadRepresentation): MailEntityReference? {
        // Always null, so a caller never gets a stored reference for a thread.
        return null;
    }

    /**
     * Unlike DatabaseReferenceCommands, no matching reference is deleted here.
     */
    override fun updateMessage(message: MailMessage) {
    }

    override fun findMessageEntity(message: MailMessage): MailEntityReference? {
        return null;
    }

    /**
     * No rows are touched, so neither entity ids nor container ids change.
     */
    override fun updateEntities(references: MutableList<MailEntityReference>, newEntityId: String) {
    }

    override fun addEntities(references: MutableList<MailEntityReference>, newContainerId: String) {
    }
}
