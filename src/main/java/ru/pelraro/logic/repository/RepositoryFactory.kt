/*
 * Builds the PagedLoader instances for each kind of mail list, all sharing this factory's context,
 * data manager and content operation factory. Every call constructs new objects; nothing is cached
 * between calls. A flag read once from the configuration at construction picks the loaders for the
 * message, thread and conversation repositories. When it is set, they use ThreadItemsSplitter or
 * PassThroughLoader locally and FolderCountLoaderFactory for the database. When it is not set,
 * they use container-backed loaders and type-specific loader factories. The search repositories
 * and the search accessor ignore the flag.
 */
package ru.pelraro.logic.repository

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.content.ItemBatch
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.ContentOperationFactory
import ru.pelraro.logic.loader.FolderItemsLoader
import ru.pelraro.logic.loader.PassThroughLoader
import ru.pelraro.logic.loader.RepositoryItemsLoader
import ru.pelraro.logic.loader.ThreadItemsSplitter
import ru.pelraro.logic.loader.ThreadLoader
import ru.pelraro.logic.analytics.access.BaseAccessGuard
import ru.pelraro.logic.analytics.access.LongIdAccessGuard
import ru.pelraro.logic.analytics.cache.LabelMessageContainer
import ru.pelraro.logic.analytics.cache.MessageListContainer
import ru.pelraro.logic.analytics.cache.SearchMessageContainer
import ru.pelraro.logic.analytics.cache.ThreadContainer
import ru.pelraro.logic.analytics.cache.ThreadModeContainer
import ru.pelraro.logic.loaders.FolderCountLoaderFactory
import ru.pelraro.logic.loaders.FolderLoaderFactory
import ru.pelraro.logic.loaders.MailsLoaderFactory
import ru.pelraro.logic.loaders.SearchLoaderFactory
import ru.pelraro.logic.loaders.ThreadMessagesLoaderFactory
import ru.pelraro.logic.loaders.ThreadRepresentationsLoaderFactory
import ru.pelraro.logic.syncfactory.SmartSyncCommandFactory
import ru.pelraro.logic.syncfactory.SyncMessagesCommandFactory
import ru.pelraro.logic.syncfactory.SyncSearchCommandFactory
import ru.pelraro.logic.syncfactory.SyncThreadMessagesCommandFactory
import ru.pelraro.logic.syncfactory.SyncThreadsCommandFactory

public class RepositoryFactory(private val context: Context, private val dataManager: CommonDataManager, private val accessorFactory: ContentOperationFactory) {
    /**
     * Read once in init, so a later configuration change only affects factories created
     * afterwards.
     */
    private val useNewStorage: Boolean

    init {
        useNewStorage = ConfigurationRepository.from(context).configuration.isServiceEnabled
    }

    public fun messageRepository(): PagedLoader<Long, ItemBatch<MailMessage>> {
        // Messages are keyed by Long ids and guarded by LongIdAccessGuard. Server sync always uses
        // SyncMessagesCommandFactory, whichever storage is chosen.
        return MailRepository<Long, ItemBatch<MailMessage>>(context, dataManager, LongIdAccessGuard(context, dataManager), if (useNewStorage) ThreadItemsSplitter(context, dataManager, MailMessage::class.java) else RepositoryItemsLoader(dataManager, accessorFactory, MessageListContainer(dataManager)), SyncMessagesCommandFactory(context, dataManager), if (useNewStorage) FolderCountLoaderFactory(context) else MailsLoaderFactory(context))
    }

    public fun threadRepository(): PagedLoader<Long, ItemBatch<MailThreadRepresentation>> {
        // Same shape as messageRepository, but with thread representations, ThreadContainer and
        // thread sync and loader factories.
        return MailRepository<Long, ItemBatch<MailThreadRepresentation>>(context, dataManager, LongIdAccessGuard(context, dataManager), if (useNewStorage) ThreadItemsSplitter(context, dataManager, MailThreadRepresentation::class.java) else RepositoryItemsLoader(dataManager, accessorFactory, ThreadContainer(dataManager)), SyncThreadsCommandFactory(context, dataManager), if (useNewStorage) FolderCountLoaderFactory(context) else ThreadRepresentationsLoaderFactory(context))
    }

    public fun searchRepository(): PagedLoader<String, ItemBatch<MailMessage>> {
        // Keyed by String and built as a plain MailRepository with BaseAccessGuard. It uses
        // thread-message sync and loaders and a LabelMessageContainer whatever the storage flag
        // says.
        return MailRepository<String, ItemBatch<MailMessage>>(context, dataManager, BaseAccessGuard(context, dataManager), RepositoryItemsLoader(dataManager, accessorFactory, LabelMessageContainer(dataManager)), SyncThreadMessagesCommandFactory(context, dataManager), ThreadMessagesLoaderFactory(context))
    }

    public fun conversationRepository(useThreads: Boolean): PagedLoader<Long, List<VisitableEntity<*>>> {
        // useThreads only reaches the container-backed branch, through ThreadModeContainer and
        // FolderLoaderFactory. With the flag set it has no effect.
        return MailRepository<Long, List<VisitableEntity<*>>>(context, dataManager, LongIdAccessGuard(context, dataManager), if (useNewStorage) PassThroughLoader(context, dataManager) else FolderItemsLoader(dataManager, accessorFactory, ThreadModeContainer(context, dataManager, useThreads)), SmartSyncCommandFactory(context, dataManager), if (useNewStorage) FolderCountLoaderFactory(context) else FolderLoaderFactory(context, useThreads))
    }

    public fun mailboxSearchRepository(): PagedLoader<MailboxSearch, ItemBatch<MailMessage>> {
        // Uses the subclass so that loadPage runs the database and server commands together and
        // checks access on the profile alone.
        return MailboxSearchRepository<ItemBatch<MailMessage>>(context, dataManager, BaseAccessGuard<MailboxSearch>(context, dataManager), RepositoryItemsLoader(dataManager, accessorFactory, SearchMessageContainer(dataManager)), SyncSearchCommandFactory(context, dataManager), SearchLoaderFactory(context, dataManager))
    }

    public fun searchAccessor(): ThreadLoader {
        // Returns a ThreadLoader rather than a PagedLoader, guarded by a String-keyed
        // BaseAccessGuard.
        return ThreadLoader(dataManager, BaseAccessGuard<String>(context, dataManager))
    }
}
