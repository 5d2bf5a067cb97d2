/*
 * Turns a saved search into a cache query, adds filters for restricted folders, and runs the query
 * only when it has more than one condition. The count comes from the search entity itself, not
 * from the cache.
 */
package ru.pelraro.logic.analytics.cache

import android.text.TextUtils
import ru.pelraro.data.cache.CacheIndex
import ru.pelraro.data.cache.IndexKey
import ru.pelraro.data.cache.MailColumn
import ru.pelraro.data.cache.QueryCriteria
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.QueryMailboxSearchVisitor
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CompletedFuture

class SearchMessageContainer(private val dataManager: CommonDataManager): FolderLoader<MailboxSearch, MailMessage> {

    override fun loadFromCache(accessHolder: AccessCallBackHolder, containerId: MailboxSearch, limit: Int): CommandResultFuture<List<MailMessage>> {
        val login = dataManager.mailboxContext.profile.login
        // The cast depends on acceptVisitor returning the QueryMailboxSearchVisitor it was given,
        // and any other visitor type throws ClassCastException.
        val visitor: MailboxSearch.Visitor = containerId.acceptVisitor(QueryMailboxSearchVisitor(login))
        val queryBuilder = (visitor as QueryMailboxSearchVisitor).queryBuilder
        applyFolderFilters(accessHolder, queryBuilder)
        val query = queryBuilder.setLimit(limit).build()
        // With a single filter and no values or exclusions, no cache lookup happens and an empty
        // list is returned.
        val messages = if (hasComplexQuery(query)) {
            dataManager.caches.messageCache.query(query)
        } else {
            listOf()
        }
        return CompletedFuture<List<MailMessage>>(messages)
    }

    @Throws(AccessibilityException::class)
    private fun applyFolderFilters(accessHolder: AccessCallBackHolder, builder: CacheIndex.CacheIndexBuilder) {
        val mailboxContext = dataManager.mailboxContext
        dataManager.getFolders(accessHolder).forEach { folder ->
            val folderAccessRule = mailboxContext.getAccount(folder.id)
            // A folder is added when it is access restricted and either has no account entry for
            // its id or that entry's password is non-empty.
            if (folder.isAccessRestricted && (folderAccessRule == null || !TextUtils.isEmpty(folderAccessRule.password))) {
                builder.addValue(MailColumn.FOLDER, folder.id)
            }
        }
    }

    private fun hasComplexQuery(query: QueryCriteria<IndexKey<*, *>>): Boolean {
        // Any exclusion makes the query complex, as does more than one filter or more than one
        // value.
        return query.filters.size > 1 || query.excludedFilters.size > 0 || query.excludedValues.size > 0 || query.values.size > 1
    }

    override fun count(accessHolder: AccessCallBackHolder, containerId: MailboxSearch): Int {
        // If the server reported 0 items but 30 are loaded, this returns 40. Otherwise it returns
        // -1 before initialization and the server count after.
        return if (containerId.serverItemsCount == 0 && containerId.loadedItemsCount > 0) {
            containerId.loadedItemsCount + 10
        } else {
            if (!containerId.isInitialized) -1 else containerId.serverItemsCount
        }
    }
}
