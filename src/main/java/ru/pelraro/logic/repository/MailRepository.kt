/*
 * Serves mail lists for an id by pairing a database loader and a server command built from one
 * LoadMailsParams. refresh starts at offset 0 and runs both at once through executeBatch. A group
 * result listener then hands server results back to the server strategy and passes error-free
 * database responses to the database strategy. loadPage runs the two as one sequential command and
 * calls the server strategy with sync false once the sequence completes. In both paths the
 * caller's HeaderEventCallback is reached through a CommandResultListener.
 */
package ru.pelraro.logic.repository

import android.content.Context
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.server.AuthorizedSimultaneousCommandGroup
import ru.pelraro.data.cmd.server.MailboxCommandWrapper
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SequentialCmd
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.content.impl.CommandResultListener
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl
import ru.pelraro.logic.loader.LocalLoader
import ru.pelraro.logic.analytics.access.ProfileLoader
import ru.pelraro.logic.loaders.LoaderFactory
import ru.pelraro.logic.syncfactory.MailLoader
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandResultListener as GroupResultListener

/**
 * Combines a local loader, a server command source and a database loader behind one PagedLoader. Every
 * entry point checks access against the current profile first, and that check may throw
 * AccessibilityException.
 */
public open class MailRepository<ID : Any, R>(
        val context: Context,
        val dataManager: CommonDataManager,
        val accessChecker: ProfileLoader<ID>,
        private val localRepository: LocalLoader<ID, R>,
        val serverStrategy: MailLoader<ID>,
        val databaseStrategy: LoaderFactory<ID>) : PagedLoader<ID, R> {

    /**
     * The database strategy decides which content types this repository reports.
     */
    override fun getContentTypes(): Array<String> {
        return databaseStrategy.getMimeTypes()
    }

    @Throws(AccessibilityException::class)
    override fun loadAsync(accessHolder: AccessCallBackHolder, id: ID, sync: Boolean, limit: Int, listener: LoadResultCallback<R>) {
        // loadAsync checks access for the profile only, then reads from the local loader; no
        // server command is issued.
        val mailboxContext = dataManager.mailboxContext
        accessChecker.loadProfile(accessHolder, mailboxContext.profile)
        localRepository.loadThread(accessHolder, id, sync, limit, listener)
    }

    @Throws(AccessibilityException::class)
    override fun refresh(accessHolder: AccessCallBackHolder, id: ID, requestInitiator: RequestInitiator, limit: Int, callback: MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback>) {
        val mailboxContext = dataManager.mailboxContext
        val profile: MailboxProfile = mailboxContext.profile
        // The access check takes the id as well and may throw before any command is built.
        accessChecker.loadProfileFor(accessHolder, profile, id)
        // a non-positive limit falls back to the default page size
        val limit = if (limit > 0) limit else 60
        // refresh always starts at offset 0. It carries whether the initiator counts as a sync and
        // whether the current meta thread has new emails.
        val params = LoadMailsParams<ID>(mailboxContext, id, 0, limit, isSyncInitiator(requestInitiator), hasNewEmails())
        // The server command is wrapped with the mailbox context before it joins the group.
        val server = MailboxCommandWrapper(context, mailboxContext, serverStrategy.createCommand(params, requestInitiator, true))
        val database = databaseStrategy.createLoader(params)
        val resultGroup = AuthorizedSimultaneousCommandGroup(database, server)
        val commandCallBack = CommandResultListener(dataManager, callback)

        // The group result listener is passed separately from the completion callback, so
        // per-command results go to the strategies while completion goes to the caller.
        dataManager.executeBatch(resultGroup, DefaultDataManagerImpl.UnconditionalCommandCallback(accessHolder, profile, dataManager, commandCallBack), createCommandCallback(resultGroup, database, server, params, true))
    }

    @Throws(AccessibilityException::class)
    override fun loadPage(accessHolder: AccessCallBackHolder, id: ID, requestInitiator: RequestInitiator, offset: Int, limit: Int, callback: MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback>) {
        val mailboxContext = dataManager.mailboxContext
        val profile: MailboxProfile = mailboxContext.profile
        accessChecker.loadProfileFor(accessHolder, profile, id)
        // Same fallback as refresh: a limit of 0 or -5 becomes 60, while 25 stays 25.
        val limit = if (limit > 0) limit else 60
        // Page loads keep the caller's offset but omit the sync and new-email flags.
        val params = LoadMailsParams<ID>(mailboxContext, id, offset, limit)
        val server = serverStrategy.createCommand(params, requestInitiator, true)
        val database = databaseStrategy.createLoader(params)
        val resultGroup = SequentialCmd(context, mailboxContext, database, server)
        val commandCallBack = object : CommandResultListener(dataManager, callback) {
            override fun onCommandComplete(command: Command<*, *>) {
                super.onCommandComplete(command)
                // The base completion handling runs first; the server strategy is then called with
                // sync set to false.
                serverStrategy.execute(params, server, false)
            }
        }
        dataManager.execute(resultGroup, DefaultDataManagerImpl.UnconditionalCommandCallback(accessHolder, profile, dataManager, commandCallBack))
    }

    /**
     * Results are dropped once the whole group or the reporting command is cancelled. The server
     * command's result triggers serverStrategy.execute with the given sync flag. A database
     * command's CommonResponse goes to the database strategy only when it holds no exception.
     * Anything else is ignored.
     */
    protected fun createCommandCallback(baseCommand: Command<*, *>, localCommand: Command<*, *>, syncCommand: Command<*, *>, params: LoadMailsParams<ID>, sync: Boolean): GroupResultListener {

        val callback = object : GroupResultListener {
            override fun <T : Any?> onResult(command: Command<*, T>, result: T) {
                if (baseCommand.isCancelled || command.isCancelled) {
                    return
                }
                // Identity comparison, so only the exact command instance built for this request
                // matches.
                if (command === syncCommand) {
                    serverStrategy.execute(params, syncCommand, sync)
                } else if (command is DatabaseCommand<*, *, *> && result is AsyncDbHandler.CommonResponse<*, *> && !result.hasException()) {
                    databaseStrategy.onResult(params, result)
                }
            }
        }
        return callback
    }

    private fun hasNewEmails(): Boolean {
        // A missing login still runs the lookup, with an empty login in its place.
        val login: String? = dataManager.currentLogin
        val loginOrEmpty = login ?: ""
        val metaThread = dataManager.metaThreadProvider.findThread(loginOrEmpty, dataManager.currentProfileId)
        // True only when a thread is found and its count is above zero; a count of 0 gives false.
        return metaThread != null && metaThread.newEmailsCount > 0;
    }

    private fun isSyncInitiator(initiator: RequestInitiator): Boolean {
        // Only STANDARD and MANUAL count; every other initiator gives false.
        return initiator == RequestInitiator.STANDARD || initiator == RequestInitiator.MANUAL
    }
}
