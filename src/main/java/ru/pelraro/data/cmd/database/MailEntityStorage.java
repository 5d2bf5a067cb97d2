/*
 * Declares calls for adding or updating a message, adding a thread representation, looking up the
 * reference stored for either, and recording entity and container entries by type and account. The
 * two list calls take existing references together with a new container id or a new entity id.
 * What each call writes is left to the implementation.
 */
package ru.pelraro.data.cmd.database;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.content.MailEntityType;

/**
 * Keeps the mail entity reference table in step with the messages and threads a database command
 * writes: records new and changed entities and the containers (folders) they sit in.
 */
public interface MailEntityStorage {

    void addMessage(MailMessage message);

    void updateMessage(MailMessage message);

    MailEntityReference findMessageEntity(MailMessage message);

    void addThreadRepresentation(MailThreadRepresentation representation);

    MailEntityReference findThreadEntity(MailThreadRepresentation representation);

    void addEntityRecord(MailEntityType type, String account);

    void addContainerEntity(MailEntityType type, String account, MailEntityContainerType containerType, String containerId);

    void addEntities(List<MailEntityReference> references, String newContainerId);

    void updateEntities(List<MailEntityReference> references, String newEntityId);
}
