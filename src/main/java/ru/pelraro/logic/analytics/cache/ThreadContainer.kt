/*
 * Lists a folder's thread representations for the current account and estimates their number. The
 * estimate adds 10 when the cached threads hold fewer messages than the folder reports.
 */
package ru.pelraro.logic.analytics.cache

import ru.pelraro.data.cache.CacheIndex
import ru.pelraro.data.cache.MailColumn
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CompletedFuture

class ThreadContainer(private val dataManager: CommonDataManager) : FolderLoader<Long, MailThreadRepresentation> {

    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: Long, limit: Int): CommandResultFuture<List<MailThreadRepresentation>> {
        val threads = dataManager.caches.threadRepresentationCache.query(CacheIndex.CacheIndexBuilder(
                MailColumn.FOLDER, containerId)
                .addEntity(MailColumn.ACCOUNT, dataManager.mailboxContext.profile.login)
                .setLimit(limit)
                .build())
        return CompletedFuture(threads)
    }

    override fun count(accessHolder: AccessCallBackHolder, containerId: Long): Int {
        val folder = dataManager.caches.folderCache.findOwn(containerId)
        if (folder != null) {
            val messagesCountInFolder = folder.messagesCount
            // A failed cache load counts as no threads, so the caller gets a number rather than an
            // exception.
            val threads: List<MailThreadRepresentation> = try {
                loadFromCache(accessHolder, containerId, 0).get()
            } catch (ex: Exception) {
                listOf()
            }
            val messagesCountForThreads = sumMessagesCount(threads)
            // If the folder holds 50 messages and 12 threads hold 40 of them, this returns 22. If
            // the threads cover all 50, it returns 12.
            if (messagesCountForThreads < messagesCountInFolder) {
                return threads.size + 10
            }
            return threads.size
        } else {
            // A folder that is missing from the folder cache gives -1.
            return -1
        }
    }

    private fun sumMessagesCount(threads: List<MailThreadRepresentation>): Int {
        return threads.sumBy {
            it.messagesCount
        }
    }
}
