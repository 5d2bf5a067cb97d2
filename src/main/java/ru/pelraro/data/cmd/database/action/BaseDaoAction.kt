/*
 * Gives every database action a shared base that lazily obtains one DAO per entity table from the
 * DaoFactory passed in. Each DAO is requested only on first use, so an action that touches a few
 * tables never asks the factory for the others. Subclasses use the protected DAOs directly. The
 * attach, folder, push filter and push filter action DAOs are private, so subclasses cannot reach
 * them.
 */
package ru.pelraro.data.cmd.database.action

import ru.pelraro.data.cmd.database.DaoFactory
import ru.pelraro.data.entities.Attach
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.pushfilters.PushFilterActionEntity
import ru.pelraro.logic.pushfilters.PushFilterEntity

internal abstract class BaseDaoAction(daoProvider: DaoFactory) {

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first access from several threads
     * still calls getDao only once per property.
     */
    protected val messagesDao by lazy { daoProvider.getDao(MailMessage::class.java) }
    protected val threadsDao by lazy { daoProvider.getDao(MailThread::class.java) }
    protected val threadRepresDao by lazy { daoProvider.getDao(MailThreadRepresentation::class.java) }
    private val attachesDao by lazy { daoProvider.getDao(Attach::class.java) }
    protected val messageContentsDao by lazy { daoProvider.getDao(MailMessageContent::class.java) }
    private val foldersDao by lazy { daoProvider.getDao(MailBoxFolder::class.java) }
    private val pushFiltersDao by lazy { daoProvider.getDao(PushFilterEntity::class.java) }
    private val pushFilterActionsDao by lazy { daoProvider.getDao(PushFilterActionEntity::class.java) }
    protected val referencesDao by lazy { daoProvider.getDao(MailEntityReference::class.java) }
    protected val metaThreadsDao by lazy { daoProvider.getDao(MetaThread::class.java) }
}
