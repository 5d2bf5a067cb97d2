/*
 * Serves a folder's messages straight from the message cache, capped at limit, and reads the count
 * from the folder entity.
 */
package ru.pelraro.logic.analytics.cache

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CompletedFuture

class MessageListContainer(private val dataManager: CommonDataManager): FolderLoader<Long, MailMessage> {

    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: Long, limit: Int): CommandResultFuture<List<MailMessage>> {
        val messages = dataManager.caches.messageCache.getMessages(containerId, limit)
        // The cache result is turned into a List before it is wrapped in a future that is already
        // complete.
        return CompletedFuture<List<MailMessage>>(messages.toList())
    }

    override fun count(accessHolder: AccessCallBackHolder, containerId: Long): Int {
        // Returns -1 when the folder is unknown.
        return dataManager.getFolder(accessHolder, containerId)?.messagesCount ?: -1
    }
}
