/*
 * Loads pages of mailbox search results, replacing only loadPage of MailRepository; refresh and
 * loadAsync come from the base class. Unlike the base loadPage, it checks access with loadProfile,
 * which does not receive the query. It runs the database loader and the wrapped server command
 * together as an authorized group through executeBatch, as the base refresh does. The server
 * command is created with false as its third argument. Its results are handed back to the server
 * strategy with sync set to false.
 */
package ru.pelraro.logic.repository

import android.content.Context
import ru.pelraro.data.cmd.server.AuthorizedSimultaneousCommandGroup
import ru.pelraro.data.cmd.server.MailboxCommandWrapper
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.CommandResultListener
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl
import ru.pelraro.logic.loader.LocalLoader
import ru.pelraro.logic.analytics.access.ProfileLoader
import ru.pelraro.logic.loaders.LoaderFactory
import ru.pelraro.logic.syncfactory.MailLoader

public class MailboxSearchRepository<R>(context: Context, dataManager: CommonDataManager, accessChecker: ProfileLoader<MailboxSearch>, localRepository: LocalLoader<MailboxSearch, R>,
                                        serverStrategy: MailLoader<MailboxSearch>, databaseStrategy: LoaderFactory<MailboxSearch>) : MailRepository<MailboxSearch, R>(context, dataManager, accessChecker, localRepository, serverStrategy, databaseStrategy) {

    @Throws(AccessibilityException::class)
    override fun loadPage(accessHolder: AccessCallBackHolder, queryParam: MailboxSearch, requestInitiator: RequestInitiator, offset: Int, limit: Int, callback: MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback>) {
        val mailboxContext = dataManager.mailboxContext
        val profile = mailboxContext.profile
        // Access is checked against the profile alone, not the search query.
        accessChecker.loadProfile(accessHolder, profile)
        // A non-positive limit falls back to 60, matching the base class.
        val limitNew = if (limit > 0) limit else 60
        // The caller's offset is kept, and no sync or new-email flags are set.
        val params = LoadMailsParams(mailboxContext, queryParam, offset, limitNew)
        val server = MailboxCommandWrapper(context, mailboxContext, serverStrategy.createCommand(params, requestInitiator, false))
        val database = databaseStrategy.createLoader(params)
        val resultGroup = AuthorizedSimultaneousCommandGroup(database, server)
        val callbackListener = CommandResultListener(dataManager, callback)
        // sync is false, so server results reach the server strategy as non-sync executions.
        dataManager.executeBatch(resultGroup, DefaultDataManagerImpl.UnconditionalCommandCallback(accessHolder, profile, dataManager, callbackListener), createCommandCallback(resultGroup, database, server, params, false))
    }
}
