/*
 * Deletes an account's rows that are no longer reachable from folder references and returns the
 * total number of deleted rows. Each step builds its condition as ORMLite subqueries, mostly over
 * the references table, and issues a single DELETE. The steps build on each other, so the order
 * inside clearAccount matters.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoFactory
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityType

/**
 * Removes data for a given account from table:
 * [MailMessage],
 * [MailThread],
 * [MailThreadRepresentation],
 * [MailMessageContent],
 * [MetaThread]
 */
internal class ClearAccountDataAction(daoProvider: DaoFactory) : BaseDaoAction(daoProvider) {

    fun clearAccount(account: String, clearMessageContentTable: Boolean): Int {
        // deleteOrphanThreads only sees threads whose representations were removed just before it.
        // deleteOrphanMessageContents only sees contents whose messages deleteOrphanMessages
        // already removed. With clearMessageContentTable false, the content step adds 0 and the
        // contents stay.
        return deleteOrphanRepresentations(account) +
                deleteOrphanMessages(account) +
                deleteOrphanThreads(account) +
                (if (clearMessageContentTable) deleteOrphanMessageContents(account) else 0) +
                deleteMetaThreads(account)
    }

    /**
     * Deletes representations, for which there are no references in folder
     */
    private fun deleteOrphanRepresentations(account: String): Int {
        val folderReferencesQuery = referencesDao.queryBuilder()

        // The raw clause ties each folder THREAD reference to the thread row joined in below. A
        // reference to the thread in any folder of the account therefore keeps the representation.
        folderReferencesQuery.where()
                .eq("account", account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("entity_type", MailEntityType.THREAD)
                .and()
                .raw("entity_id = `mail_thread`._id")

        val accountThreadQuery = threadsDao.queryBuilder()
        accountThreadQuery.where()
                .eq("account", account)

        // The join limits candidates to representations of this account's threads. NOT EXISTS then
        // keeps only those whose thread has no folder reference at all.
        val threadQuery = threadRepresDao.queryBuilder()
        threadQuery.selectColumns("_id")
                .join(accountThreadQuery)
                .where()
                .not()
                .exists(folderReferencesQuery)

        val deleteBuilder = threadRepresDao.deleteBuilder()
        deleteBuilder.where().`in`("_id", threadQuery)
        return deleteBuilder.delete()
    }

    /**
     * Deletes messages that are neither referenced themselves nor belong to a thread referenced from a folder
     */
    private fun deleteOrphanMessages(account: String): Int {
        // Takes message references of any container type, while the thread query below takes
        // folder references only.
        val inFolderQuery = referencesDao.queryBuilder()
        inFolderQuery.selectColumns("entity_id")
                .where()
                .eq("account", account)
                .and()
                .eq("entity_type", MailEntityType.MESSAGE)

        val inThreadQuery = referencesDao.queryBuilder()
        inThreadQuery.selectColumns("entity_id")
                .where()
                .eq("account", account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("entity_type", MailEntityType.THREAD)


        // A message survives if its own _id is referenced or its mail_thread_id equals a folder
        // THREAD reference's entity_id. For example, message 5 in thread 9 is kept when only
        // thread 9 is referenced.
        val deleteBuilder = messagesDao.deleteBuilder()
        deleteBuilder.where()
                .eq("account", account)
                .and()
                .notIn("_id", inFolderQuery)
                .and()
                .notIn("mail_thread_id", inThreadQuery)
        return deleteBuilder.delete()
    }

    private fun deleteOrphanThreads(account: String): Int {
        // Selects mail_thread over all representations, not just this account's, so a thread
        // survives while any representation row points at it.
        val threadQuery = threadRepresDao.queryBuilder().selectColumns("mail_thread")
        val deleteThreadsBuilder = threadsDao.deleteBuilder()
        deleteThreadsBuilder.where()
                .eq("account", account)
                .and()
                .notIn("id", threadQuery)
        return deleteThreadsBuilder.delete()
    }

    private fun deleteOrphanMessageContents(account: String): Int {
        val messagesQuery = messagesDao.queryBuilder()
        messagesQuery.selectColumns("_id").where().eq("account", account)

        // Removes this account's contents whose _id matches no message _id still left for the
        // account.
        val deleteContentBuilder = messageContentsDao.deleteBuilder()
        deleteContentBuilder.where()
                .eq("account", account)
                .and()
                .notIn("_id", messagesQuery)
        return deleteContentBuilder.delete()
    }

    private fun deleteMetaThreads(account: String): Int {
        val threadsInFolderQuery = referencesDao.queryBuilder()
        // A meta thread reference carries the meta thread's folder_id in entity_id. The cast makes
        // it compare with folder_id as a number rather than as text.
        threadsInFolderQuery.selectRaw(castToBigInt("entity_id"))
                .where()
                .eq("account", account)
                .and()
                .eq("container_type", MailEntityContainerType.FOLDER)
                .and()
                .eq("entity_type", MailEntityType.META_THREAD)

        val threadsDeleteBuilder = metaThreadsDao.deleteBuilder()
        threadsDeleteBuilder.where()
                .eq("account", account)
                .and()
                .not()
                .`in`("folder_id", threadsInFolderQuery)
        return threadsDeleteBuilder.delete()
    }

    companion object {

        /**
         * Builds a raw SQL cast expression; for example, "entity_id" becomes cast(entity_id as
         * BIGINT).
         */
        private fun castToBigInt(column: String): String = "cast($column as BIGINT)"
    }
}
