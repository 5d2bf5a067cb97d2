/*
 * Pages through a folder's references, ordered by sort_token descending, and turns each reference
 * into the stored entity it points to. Offset and limit apply to references, not to resolved
 * entities. A reference whose entity is missing is logged and dropped, so a page can hold fewer
 * than limit items. Each entity type has its own lookup: messages by _id, threads through the
 * representation for the reference's folder, and meta threads by folder_id.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoFactory
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityType
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

/**
 * Loads the messages, thread representations and meta threads that the references of a folder point to,
 * one entity per reference.
 */
@LogConfig(logTag = "LoadEntitiesInFolderFromReferencesDbAction", logLevel = Level.D)
internal class LoadEntitiesInFolderFromReferencesDbAction(daoProvider: DaoFactory) : BaseDaoAction(daoProvider) {

    fun loadEntities(
            account: String,
            containerId: Long,
            offset: Long,
            limit: Long,
            excludeMetaThreads: Boolean
    ): List<VisitableEntity<*>> {

        val referenceQuery = referencesDao.queryBuilder()
                .orderBy("sort_token", false)
                .offset(offset).limit(limit)
                .where()
                .eq("account", account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("container_id", containerId)
        // Appends another AND to the same where clause, so meta thread references are filtered in
        // SQL before offset and limit apply.
        if (excludeMetaThreads) {
            referenceQuery
                    .and()
                    .not().eq("entity_type", MailEntityType.META_THREAD)
        }

        val entities = referenceQuery.query().mapNotNull {
            val entity = when (it.entityType) {
                MailEntityType.MESSAGE -> loadMessage(account, it.entityId)
                MailEntityType.THREAD -> loadThread(account, it.entityId, it.containerId)
                MailEntityType.META_THREAD -> loadMetaThread(account, it.entityId)
            }
            if (entity == null) {
                log.e("Unable to get entity for reference $it")
            }
            entity
        }
        return entities
    }

    private fun loadMessage(account: String, id: String): VisitableEntity<*>? =
            messagesDao.queryBuilder().where()
                    .eq("account", account)
                    .and()
                    .eq("_id", id)
                    .queryForFirst()

    private fun loadThread(account: String, threadId: String, folderId: String) : VisitableEntity<*>? {
        // Translates the reference's server thread _id into the thread's id column for this
        // account. The mail_thread column of representations is matched against that id.
        val threadQuery = threadsDao.queryBuilder()
        threadQuery.selectColumns("id")
                .where()
                .eq("account", account)
                .and()
                .eq("_id", threadId)

        // The folder comes from the reference's container_id, so the returned representation is
        // the one for the folder being listed.
        return threadRepresDao.queryBuilder()
                .where()
                .eq("folder_id", folderId)
                .and()
                .`in`("mail_thread", threadQuery)
                .queryForFirst()
    }

    private fun loadMetaThread(account: String, folderId: String) : VisitableEntity<*>? {
        // For meta thread references, entity_id holds the folder_id, the same way
        // deleteMetaThreads treats them.
        return metaThreadsDao.queryBuilder()
                .where()
                .eq("account", account)
                .and()
                .eq("folder_id", folderId)
                .queryForFirst()
    }

    companion object {
        private val log = Log.getLog(LoadEntitiesInFolderFromReferencesDbAction::class.java)
    }
}
