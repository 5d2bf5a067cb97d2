/*
 * Keeps the table that ties mail messages and thread representations to their containers in step
 * with the mail data, through the DAO supplied by BaseDaoAction. Each public operation turns its
 * input into a MailEntityReference key with MailItemKeyFactory. It then finds, creates, deletes or
 * bulk-updates rows matched on that key's five columns. An operation that deletes or updates rows
 * also drops the account's SEARCH-container references, but only when at least one row was
 * affected; the insert path drops them every time, even when it wrote nothing.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.stmt.Where
import ru.pelraro.data.cmd.database.action.BaseDaoAction
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.cmd.MailItemKeyFactory
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

internal class DatabaseReferenceCommands(daoProvider: DaoFactory) : BaseDaoAction(daoProvider), MailEntityStorage {

    override fun addMessage(message: MailMessage) {
        val mailItemKey = MailItemKeyFactory().fromMessage(message)
        insertOrUpdate(mailItemKey)
    }

    override fun updateMessage(message: MailMessage) {
        val existingReference = MailItemKeyFactory().fromMessage(message)
        // Builds the key from the message and deletes every row matching it instead of rewriting a
        // row; search references are dropped only if something was deleted.
        removeReference(existingReference)
    }

    override fun findMessageEntity(message: MailMessage): MailEntityReference? {
        // Returns the first row whose account, entity type, entity id, container type and
        // container id all equal the message's key, or null when none matches.
        return buildReferenceQuery(MailItemKeyFactory().fromMessage(message)).queryForFirst();
    }

    override fun addThreadRepresentation(representation: MailThreadRepresentation) {
        insertOrUpdate(MailItemKeyFactory().fromRepresentation(representation))
    }

    override fun findThreadEntity(representation: MailThreadRepresentation): MailEntityReference? {
        return buildReferenceQuery(MailItemKeyFactory().fromRepresentation(representation)).queryForFirst()
    }

    override fun addEntityRecord(type: MailEntityType, account: String) {
        // Deletes every reference of this entity type in the account, whatever its container; the
        // search cleanup runs only if at least one row was removed.
        val builder = referencesDao.deleteBuilder()
        val where = builder.where()
        where.accountEq(account).and().entityTypeEq(type)
        val deleted = builder.delete()
        if (deleted > 0) {
            removeSearchReferences(setOf(account))
        }
    }

    override fun addContainerEntity(type: MailEntityType, account: String, containerType: MailEntityContainerType, containerId: String) {
        // Narrower form of addEntityRecord: only rows in the given container type and container id
        // are deleted, and references in other containers of the account stay.
        val builder = referencesDao.deleteBuilder()
        val where = builder.where()
        where.accountEq(account).and().entityTypeEq(type).and().containerTypeEq(containerType).and().containerIdEq(containerId)
        val deleted = builder.delete()
        if (deleted > 0) {
            removeSearchReferences(setOf(account))
        }
    }

    fun updateFields(references: List<MailEntityReference>, updatableFields: Map<String, Any>) {
        // Collects one id per reference and the distinct account names, so three references spread
        // over two accounts give three ids but only two accounts to clean up.
        val ids = arrayListOf<Int>()
        val changedAccounts = hashSetOf<String>()
        references.forEach { ref ->
            ids.add(ref.generatedId)
            changedAccounts.add(ref.accountName)
        }

        applyUpdate(changedAccounts, ids, updatableFields)
    }

    override fun addEntities(references: List<MailEntityReference>, newContainerId: String) {
        // Moves the given references to another container by overwriting container_id on their
        // rows.
        updateFields(references, mapOf("container_id" to newContainerId))
    }

    override fun updateEntities(references: List<MailEntityReference>, newEntityId: String) {
        // Points the given references at another entity by overwriting entity_id on their rows.
        updateFields(references, mapOf("entity_id" to newEntityId))
    }

    private fun applyUpdate(changedAccounts: HashSet<String>, ids: ArrayList<Int>, updateFields: Map<String, Any>) {
        // An empty id list skips the database entirely, so neither the update nor the search
        // cleanup happens.
        if (!ids.isEmpty()) {
            val updateBuilder = this@DatabaseReferenceCommands.referencesDao.updateBuilder()
            // Each map entry sets one column on the builder; the list that map returns is not
            // used.
            updateFields.map {
                updateBuilder.updateColumnValue(it.key, it.value)
            }
            // Rows are selected by primary id only, not by the references' key columns.
            updateBuilder.where().`in`("id", ids)
            val updated = updateBuilder.update()
            if (updated > 0) {
                removeSearchReferences(changedAccounts)
            }
        }
    }

    private fun insertOrUpdate(mailItemKey: MailEntityReference) {
        val queryBuilder = buildReferenceQuery(mailItemKey)
        val item = queryBuilder.queryForFirst()
        // When a matching row exists, only its id is copied into the passed object and the stored
        // row is left as it was; otherwise a new row is created.
        if (item != null) {
            mailItemKey.generatedId = item.generatedId
        } else {
            referencesDao.create(mailItemKey)
        }
        // Runs whether or not a row was created, unlike the delete and update paths, which clean
        // up only on a positive count.
        removeSearchReferences(setOf(mailItemKey.accountName))
    }

    private fun removeReference(knownEntity: MailEntityReference) {
        val queryBuilder = buildReferenceQuery(knownEntity)
        // Loads the matching rows and deletes them through the DAO; the returned count decides
        // whether search references are dropped.
        val query = queryBuilder.query()
        val deleted = referencesDao.delete(query)
        if (deleted > 0) {
            removeSearchReferences(setOf(knownEntity.accountName))
        }
    }

    private fun buildReferenceQuery(mailItemKey: MailEntityReference): Where<MailEntityReference, *> {
        val queryBuilder = this@DatabaseReferenceCommands.referencesDao.queryBuilder()
        // All five key columns must match, so two references that differ only in container id are
        // separate rows.
        val where = queryBuilder.where()
        where.accountEq(mailItemKey.accountName).and().entityTypeEq(mailItemKey.entityType).and().entityIdEq(mailItemKey.entityId)
                .and().containerTypeEq(mailItemKey.containerType).and().containerIdEq(mailItemKey.containerId)
        return where
    }

    // Drops the search container references of the given accounts
    fun removeSearchReferences(accounts: Set<String>) {
        val itemsDeleter = this@DatabaseReferenceCommands.referencesDao.deleteBuilder()
        val where = itemsDeleter.where()
        where.containerTypeEq(MailEntityContainerType.SEARCH).and().`in`("account", accounts);
        itemsDeleter.delete()
    }

    /**
     * Column helpers used by the queries above; each adds one equality test on a fixed column name
     * to the Where chain.
     */
    private fun Where<MailEntityReference, *>.accountEq(account: String) = eq("account", account)
    private fun Where<MailEntityReference, *>.entityTypeEq(entityType: MailEntityType) = eq("entity_type", entityType)
    private fun Where<MailEntityReference, *>.entityIdEq(entityId: String) = eq("entity_id", entityId)
    private fun Where<MailEntityReference, *>.containerTypeEq(containerType: MailEntityContainerType) = eq("container_type", containerType)
    private fun Where<MailEntityReference, *>.containerIdEq(containerId: String) = eq("container_id", containerId)

}
