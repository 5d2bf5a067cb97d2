/*
 * Loads the entities of one mail folder and works out whether the server holds more of them, using
 * two database commands run in sequence within this command group. The constructor queues the
 * entity load with the account, folder, readable-only flag and limit. Only when that load succeeds
 * is a folder load queued, so the entity list is always filled before it is counted. The folder's
 * message count is then compared with the local count, and the shared Result is published through
 * setResult. If either load fails, no result is set.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.LoadEntitiesInFolderFromReferencesCommand
import ru.pelraro.data.cmd.database.LoadFolder
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MessageCountVisitor
import ru.pelraro.logic.content.TripleFlags
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.TaggedValue

class FolderItemsLoader(private val context: Context,
                        private val accountName: String,
                        private val folderId: Long,
                        readableOnly: Boolean,
                        limit: Int) : MailboxCommand() {

    /**
     * One Result is filled in step by step across both command callbacks and published only once
     * the folder step succeeds.
     */
    private val result = Result()

    init {
        addCommand(LoadEntitiesInFolderFromReferencesCommand(context, LoadEntitiesInFolderFromReferencesCommand.Params(
                accountName, folderId, readableOnly, limit)))
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R?>?, commandContext: CommandContext?): R? {
        val result = super.onExecuteCommand(command, commandContext)
        when(command) {
            is LoadEntitiesInFolderFromReferencesCommand -> {
                if (result is AsyncDbHandler.CommonResponse<*, *> && !result.hasException()) {
                    this.result.items = result.getObj() as MutableList<VisitableEntity<*>>
                    // Queued only on success, so a failed entity load ends the chain with no
                    // result.
                    addCommand(LoadFolder(context, TaggedValue(folderId, accountName)))
                }
            }
            is LoadFolder -> {
                if (result is AsyncDbHandler.CommonResponse<*, *>) {
                    if (!result.hasException()) {
                        val folder = result.getObj() as MailBoxFolder
                        this.result.countOnServer = folder.messagesCount
                        val countLocal = countItems(this.result.items)
                        // For example, 50 messages on the server and 20 counted locally give true,
                        // while 20 and 20 give false.
                        this.result.hasMoreItems = this.result.countOnServer > countLocal
                        // The second flag is true if the server has more items or anything is
                        // present locally, so 0 local items with 0 on the server leaves all three
                        // flags false.
                        val hasMoreItems = this.result.hasMoreItems || countLocal > 0
                        this.result.listState = TripleFlags(countLocal > 0, hasMoreItems, false)
                        setResult(this.result)
                    }
                }
            }
        }

        // The raw sub-command result is returned, and the aggregated Result is reported only
        // through setResult.
        return result
    }

    /**
     * Sums the value that each entity returns for one shared visitor instance, adding them as an
     * Int before widening to Long.
     */
    private fun countItems(list: List<VisitableEntity<*>>): Long {
        val countVisitor = MessageCountVisitor()
        return list.sumBy {
            it.acceptVisitor(countVisitor)
        }.toLong()
    }

    data class Result(var items: List<VisitableEntity<*>> = emptyList(),
                      var countOnServer : Int = 0,
                      var hasMoreItems: Boolean = false,
                      var listState: TripleFlags = TripleFlags(false, false, false))
}
