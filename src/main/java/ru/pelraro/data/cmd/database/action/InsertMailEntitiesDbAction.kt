/*
 * Writes a list of visitable mail entities to the database, updating the stored row when a match
 * is found and inserting a new row otherwise. insertEntities drives an inner visitor that sends
 * each entity to a typed insert method and sums the changed-row counts those methods return.
 * Before createOrUpdate, each method copies the generated id of the matching stored row onto the
 * incoming entity, which turns the write into an update. Every write is logged at debug level
 * through a second visitor that renders the entity as text.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoFactory
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.DescriptionVisitor
import ru.pelraro.logic.content.EntityVisitor
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

/**
 * Performs insert action for a list of [VisitableEntity]. Entity is inserted in case it was not found in local database
 * by corresponding match query
 */
@LogConfig(logTag = "InsertMailEntitiesDbAction", logLevel = Level.D)
internal class InsertMailEntitiesDbAction(daoProvider: DaoFactory) : BaseDaoAction(daoProvider) {

    private val insertVisitor: InsertVisitor = InsertVisitor()
    private val descriptionVisitor = DescriptionVisitor()

    fun insertEntities(entities: List<VisitableEntity<*>>): Int {
        // Each visit returns an Int typed as Any, hence the cast. The sum counts changed rows
        // across all entities: a new message (1) plus a known thread (1) with one new
        // representation (1) gives 3.
        return entities.fold(0, { sum, entity -> sum + entity.acceptVisitor(insertVisitor) as Int })
    }

    /**
     * It is an inner class so it can use the DAOs inherited from BaseDaoAction.
     */
    private inner class InsertVisitor : EntityVisitor<Any> {

        override fun visit(message: MailMessage): Any {
            return insertMessage(message)
        }

        override fun visit(thread: MailThread): Any {
            return insertThread(thread)
        }

        override fun visit(representation: MailThreadRepresentation): Any {
            return insertThreadRepresentation(representation)
        }

        override fun visit(thread: MetaThread): Any {
            return insertMetaThread(thread)
        }

        private fun insertMessage(message: MailMessage): Int {
            // Messages are matched by server _id plus account, so the same _id under two accounts
            // stays as two rows.
            val knownMessage = messagesDao.queryBuilder().where()
                    .eq("_id", message.id)
                    .and()
                    .eq("account", message.accountName)
                    .queryForFirst()
            if (knownMessage != null) {
                // Save sql id, so message is updated and not recreated.
                message.generatedId = knownMessage.generatedId
            }
            val result = messagesDao.createOrUpdate(message)
            logChange(message, result.isCreated)
            return result.numLinesChanged
        }


        private fun insertThread(thread: MailThread): Int {
            val knownThread = threadsDao.queryBuilder().where()
                    .eq("_id", thread.id)
                    .and()
                    .eq("account", thread.accountName)
                    .queryForFirst()
            if (knownThread != null) {
                // Save sql id, so thread is updated and not recreated.
                thread.generatedId = knownThread.generatedId
            }
            val result = threadsDao.createOrUpdate(thread)
            logChange(thread, result.isCreated)
            // Representations are handled after createOrUpdate because their lookup uses
            // thread.generatedId. For a new thread, that id is only known once the row exists.
            return result.numLinesChanged + insertThreadRepresentations(thread)
        }

        fun insertThreadRepresentations(thread: MailThread): Int {
            // New representations are created at once, known ones are updated afterwards
            val orderChangeList = arrayListOf<MailThreadRepresentation>()
            var numLinesChanged = 0
            for (representation in thread.mailThreadRepresentations) {
                // The lookup key is the folder plus the thread's generated row id. A match only
                // lends its generatedId, so the later update overwrites that row.
                val knownRepresentation = threadRepresDao.queryBuilder().where()
                        .eq("folder_id", representation.folderId)
                        .and()
                        .eq("mail_thread", thread.generatedId)
                        .queryForFirst()
                var needOrderChange = false
                if (knownRepresentation != null) {
                    needOrderChange = true
                    representation.generatedId = knownRepresentation.generatedId
                } else {
                    numLinesChanged += threadRepresDao.create(representation)
                    logChange(representation, true)
                }

                if (needOrderChange) {
                    orderChangeList.add(representation)
                }
            }
            // Example: representations for folders 1 and 2, where only folder 1 is stored. Folder
            // 2 is created in the loop above (1), then folder 1 is updated here (1), so the method
            // returns 2.
            for (changeOrderElement in orderChangeList) {
                val result = threadRepresDao.update(changeOrderElement)
                numLinesChanged += result
                logChange(changeOrderElement, false)
            }
            return numLinesChanged
        }

        private fun insertMetaThread(metaThread: MetaThread): Int {
            // Meta threads are matched by folder_id and account rather than by an id, and the
            // matching stored row is overwritten.
            val knownThread = metaThreadsDao.queryBuilder()
                    .where().eq("folder_id", metaThread.folderId)
                    .and()
                    .eq("account", metaThread.account)
                    .queryForFirst()
            if (knownThread != null) {
                metaThread.generatedId = knownThread.generatedId
            }
            val result = metaThreadsDao.createOrUpdate(metaThread)
            logChange(metaThread, result.isCreated)
            return result.numLinesChanged
        }

        private fun insertThreadRepresentation(representation: MailThreadRepresentation): Int {
            return 0
        }

        /**
         * Produces a line such as "Insert" or "Update" followed by the text from
         * DescriptionVisitor, whose result is cast to String.
         */
        private fun logChange(visitable: VisitableEntity<*>, created: Boolean) {
            val stringBuilder = StringBuilder()
                    .append(if (created) "Insert" else "Update")
                    .append(' ')
                    .append(visitable.acceptVisitor(descriptionVisitor) as String)
            log.d(stringBuilder.toString())
        }
    }

    companion object {
        private val log = Log.getLog(InsertMailEntitiesDbAction::class.java)
    }
}
