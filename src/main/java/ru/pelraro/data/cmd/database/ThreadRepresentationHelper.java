/*
 * Contract for storing messages and thread representations with their entity and container
 * records, for updating entity references, and for looking up the entity reference of a stored
 * message or thread. Each method may throw SQLException, so each caller handles database failures
 * itself.
 */
package ru.pelraro.data.cmd.database;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.logic.content.MailEntityReference;

public interface ThreadRepresentationHelper {

    /**
     * The account and node arguments scope each batch of references to one mailbox.
     */
    void addEntities(List<MailEntityReference> entitiesToAdd, String account) throws SQLException;
    void addMessage(MailMessage mailMessage) throws SQLException;
    void addThreadRepresentation(MailThreadRepresentation representation) throws SQLException;
    void addEntityRecord(MailEntityType type, String id) throws SQLException;
    void addContainerEntity(MailEntityType entityType, String entityId,
                            MailEntityContainerType containerType, String containerId) throws SQLException;
    MailEntityReference findThreadEntity(MailThreadRepresentation representation) throws SQLException;
    void updateEntities(List<MailEntityReference> entityReferences, String node) throws SQLException;
    void updateMessage(MailMessage mailMessage) throws SQLException;
    MailEntityReference findMessageEntity(MailMessage mailMessage) throws SQLException;
}
