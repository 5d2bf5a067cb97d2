/*
 * Builds the server search command and, after it runs, copies the server-side result count back
 * onto the search held in the params. Only an OK result is read. Whatever the status, the server
 * search trace is stopped and listeners of the account's message URI are notified.
 */
package ru.pelraro.logic.syncfactory

import android.content.Context
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailboxSearch
import ru.pelraro.logic.cmd.AbstractLoadMailsCommand
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.impl.SearchResultAnalytics
import ru.pelraro.logic.sync.SyncCommandBuilder
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor

class SyncSearchCommandFactory(
    private val context: Context,
    private val dataManager: CommonDataManager,
) : MailLoader<MailboxSearch> {

    /**
     * Unlike the other sync factories, this one logs no analytics event when it creates the
     * command.
     */
    override fun createCommand(params: LoadMailsParams<MailboxSearch>, initiator: RequestInitiator, isSynchronizeInterval: Boolean): SyncMailItemsCommand<*, *, *> {
        return SyncCommandBuilder.getInstance(context).withRequestInitiator(initiator).createSearchLoadCommand(params)
    }

    override fun execute(params: LoadMailsParams<MailboxSearch>, cmd: Command<*, *>, isSynchronizeInterval: Boolean) {
        if (cmd.getResult() is CommandStatus.OK<*>) {
            // The OK data is cast to a load result, and its first item is cast to MailboxSearch. A
            // result of another shape makes these casts throw.
            @Suppress("UNCHECKED_CAST")
            val loadedSearch = ((cmd.getResult() as CommandStatus.OK<*>).getData() as AbstractLoadMailsCommand.LoadMailsResult<*, MailboxSearch>).getItems().get(0) as MailboxSearch
            params.getContainerId().setServerItemsCount(loadedSearch.getServerItemsCount())
            SearchResultAnalytics(loadedSearch).sendSearchResult(context)
        }
        // This runs after the status check, so the trace also stops when the search did not
        // succeed.
        PerformanceMonitor.from(context).getSearchServerTrace().stop()
        dataManager.notifyResourceChanged(MailMessage.getContentUri(params.getAccount()))
    }
}
