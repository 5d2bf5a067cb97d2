/*
 * Maps one row of the mail_entity_reference table through ORMLite, linking a container, a folder
 * by default, to a mail entity. The six columns marked uniqueCombo form the unique key. equals and
 * hashCode compare exactly those six and leave out the generated id, so an unsaved instance equals
 * its stored copy. Identifier is served by sortToken rather than by the generated id.
 */
package ru.pelraro.logic.content

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.data.entities.Identifier

/**
 * Reference to the message entity or thread representation.
 * <br>Entity to be referenced can be either:
 * <ul>
 * <li> {@link ru.pelraro.data.entities.MailMessage}</li>
 * <li> {@link ru.pelraro.data.entities.MailThread}</li>
 * <li> {@link ru.pelraro.data.entities.MailThreadRepresentation}</li>
 * <li> {@link ru.pelraro.data.entities.MetaThread}</li>
 * </ul>
 * Unique combination of columns:
 * <pre>
 *     ["account", "container_type", "container_id", "entity_type", "entity_id", "sort_token"]
 * </pre>
 */
@DatabaseTable(tableName = "mail_entity_reference")
class MailEntityReference(
    @DatabaseField(columnName = "id", generatedId = true)
    var generatedId: Int = 0,

    @DatabaseField(columnName = "account", uniqueCombo = true)
    var accountName: String = "",

    @DatabaseField(columnName = "container_type", dataType = DataType.ENUM_STRING, uniqueCombo = true)
    var containerType: MailEntityContainerType = MailEntityContainerType.FOLDER,

    @DatabaseField(columnName = "container_id", uniqueCombo = true)
    var containerId: String = "",

    @DatabaseField(columnName = "entity_type", dataType = DataType.ENUM_STRING, uniqueCombo = true)
    var entityType: MailEntityType = MailEntityType.MESSAGE,

    @DatabaseField(columnName = "entity_id", uniqueCombo = true)
    var entityId: String = "",

    @DatabaseField(columnName = "sort_token", uniqueCombo = true)
    var sortToken: String = ""
) : Identifier<String> {

    /**
     * getId and setId read and write sortToken, so any code keyed by Identifier sees the sort
     * token, not the database id.
     */
    override fun getId(): String = sortToken

    override fun setId(id: String) { sortToken = id }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MailEntityReference) return false

        if (accountName != other.accountName) return false
        if (containerType != other.containerType) return false
        if (containerId != other.containerId) return false
        if (entityType != other.entityType) return false
        if (entityId != other.entityId) return false
        if (sortToken != other.sortToken) return false

        return true
    }

    /**
     * Uses the same six fields as equals, so equal objects get equal hashes; the first two steps
     * give 31 * hash(accountName) + hash(containerType), then each later field is folded in the
     * same way.
     */
    override fun hashCode(): Int {
        var result = accountName.hashCode()
        result = 31 * result + containerType.hashCode()
        result = 31 * result + containerId.hashCode()
        result = 31 * result + entityType.hashCode()
        result = 31 * result + entityId.hashCode()
        result = 31 * result + sortToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "MailEntityReference(generatedId=$generatedId, accountName=$accountName, containerType=$containerType, " +
            "containerId=$containerId, entityType=$entityType, entityId=$entityId, sortToken=$sortToken)"
    }

    /**
     * An empty companion still lets extension functions be declared on
     * MailEntityReference.Companion.
     */
    companion object
}
