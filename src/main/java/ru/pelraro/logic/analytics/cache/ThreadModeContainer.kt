/*
 * Builds a folder's mixed list by passing cached messages, thread representations and meta threads
 * to MailListMergeCommand, which runs on the context's RequestArbiter. Meta threads are included
 * only when threading is available for the folder. The count is the folder's message count, or -1
 * for an unknown folder.
 */
package ru.pelraro.logic.analytics.cache

import android.content.Context
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cache.CacheIndex
import ru.pelraro.data.cache.MailColumn
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.MailListMergeCommand
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity

class ThreadModeContainer(private val context: Context, private val dataManager: CommonDataManager, private val threadedModeEnabled: Boolean) : FolderLoader<Long, VisitableEntity<*>> {

    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: Long, limit: Int): CommandResultFuture<List<VisitableEntity<*>>> {
        // Each source is copied into a new ArrayList, and limit is widened to Long for the merge
        // parameters.
        return MailListMergeCommand(MailListMergeCommand.MailListParams(
                ArrayList(loadMessages(containerId, limit)), ArrayList(loadThreadRepresentations(containerId, limit)),
                ArrayList(loadMetaThreads(containerId)), containerId, limit.toLong())).execute(RequestArbiter.from(context))
    }

    override fun count(accessHolder: AccessCallBackHolder, containerId: Long): Int {
        return dataManager.getFolder(accessHolder, containerId)?.messagesCount ?: -1
    }

    private fun loadThreadRepresentations(containerId: Long, limit: Int): List<MailThreadRepresentation> {
        // The folder is matched with addEntityRef here, while ThreadContainer passes it to the
        // builder constructor.
        return dataManager.caches.threadRepresentationCache.query(CacheIndex.CacheIndexBuilder()
                .addEntityRef(MailColumn.FOLDER, containerId)
                .addEntity(MailColumn.ACCOUNT, dataManager.mailboxContext.profile.login)
                .setLimit(limit)
                .build())
    }


    private fun loadMessages(containerId: Long, limit: Int): List<MailMessage> {
        return dataManager.caches.messageCache.getMessages(containerId, limit)
    }

    private fun loadMetaThreads(containerId: Long): List<MetaThread> {
        return with(dataManager) {
            if (isThreadingAvailable(containerId, mailboxContext)) {
                // Every cached meta thread is returned, with no filter by folder and no limit.
                caches.metaThreadCache.all
            } else {
                listOf()
            }
        }
    }

    fun isThreadingAvailable(folderId: Long, mailboxContext: MailboxContext): Boolean {
        // All three must hold: an incoming folder, threaded mode switched on for this container,
        // and threads enabled in the profile's preferences.
        return MailBoxFolder.isIncoming(folderId)
                && threadedModeEnabled && ThreadPreferenceActivity.isThreadsEnabled(context, mailboxContext.profile)
    }

}
