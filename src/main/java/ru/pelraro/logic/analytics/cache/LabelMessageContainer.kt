/*
 * Reads one thread's messages from the message cache and takes its count from the thread entity.
 */
package ru.pelraro.logic.analytics.cache

import ru.pelraro.data.cache.CacheIndex
import ru.pelraro.data.cache.MailColumn
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CompletedFuture

class LabelMessageContainer(private val dataManager: CommonDataManager) : FolderLoader<String, MailMessage> {


    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: String, limit: Int): CommandResultFuture<List<MailMessage>> {
        // Matches on the thread id and the current login, adds four fixed FOLDER values, and caps
        // the result at limit.
        val messages = dataManager.caches.messageCache.query(CacheIndex.CacheIndexBuilder()
                .addEntity(MailColumn.THREAD, containerId)
                .addEntity(MailColumn.ACCOUNT, dataManager.mailboxContext.profile.login)
                .addValue(MailColumn.FOLDER, 500002L)
                .addValue(MailColumn.FOLDER, 950L)
                .addValue(MailColumn.FOLDER, 500001L)
                .addValue(MailColumn.FOLDER, 500009L)
                .setLimit(limit)
                .build())
        // The query runs synchronously here, so its result is returned in a future that is already
        // complete.
        return CompletedFuture<List<MailMessage>>(messages)
    }

    override fun count(accessHolder: AccessCallBackHolder, containerId: String): Int {
        // Returns -1 when no thread exists for the id.
        return dataManager.getThread(accessHolder, containerId)?.actualMessagesCount ?: -1
    }
}
