/*
 * Merges an ordered page of mail entities into stored entity references. The constructor resolves
 * each entity to a reference for the folder and queues one merge command, with clearing flags
 * derived from the page position. Execution runs inside an object-cache batch that is always
 * ended, and a successful merge replaces the group result with a fixed MergeResult.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.MergeMailEntityReference
import ru.pelraro.data.cmd.database.MergeMailItems
import ru.pelraro.logic.content.MailboxEntityReferenceResolver
import ru.pelraro.logic.content.VisitableEntity
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MergeOrderedMailListCommand")
class MergeOrderedMailList(private val context: Context,
                           params: Params) : MailboxCommand() {

    init {
        val resolver: MailboxEntityReferenceResolver = MailboxEntityReferenceResolver(params.folderId)
        // Each entity resolves to its reference through the visitor, so references keep the same
        // order as params.entities.
        val references = params.entities.mapTo(ArrayList()) { it.acceptVisitor(resolver) }
        // Offset 0 marks the first page, which sets clearAllRows. clearFolderOnly also needs fewer
        // entities than the limit; for example, offset 0, 15 entities and limit 20 set both flags,
        // while offset 20 sets neither.
        val mergeCmdParams = MergeMailEntityReference.MergeParams(references, params.entities, params.account, params.folderId,
                clearAllRows = params.currentOffset == 0,
                clearFolderOnly = params.currentOffset == 0 && params.entities.size < params.limit)
        addCommand(MergeMailEntityReference(context, mergeCmdParams))
    }

    override fun onExecute(selector: CommandContext): Any? {
        val manager: CommonDataManager = CommonDataManager.from(context)
        val cache = manager.objectCache
        try {
            cache.beginBatch()
            return super.onExecute(selector)
        } finally {
            // In finally, so the batch is closed even when a child command throws.
            cache.endBatch()
        }
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>?, commandContext: CommandContext?): R? {
        val result = super.onExecuteCommand(command, commandContext)
        if (command is MergeMailEntityReference && result is AsyncDbHandler.CommonResponse<*, *> && !result.hasException()) {
            log.d("""Merge of references completed""")
            // The group result becomes a MergeResult built from constant arguments rather than
            // from the merge response.
            setResult(AsyncDbHandler.CommonResponse<Any, Any>(MergeMailItems.MergeResult(true, null, false, null)))
        }
        // The merge command's own response is still returned to the caller.
        return result
    }

    data class Params(val entities: List<VisitableEntity<*>>,
                      val account: String,
                      val folderId: Long,
                      val currentOffset: Int,
                      val limit: Int)

    companion object {
        private val log = Log.getLog(MergeOrderedMailList::class.java)
    }

}
