/*
 * Finds messages of one login that still need a smart reply fetched, returning each with its
 * request counter. Candidates come from NewMailPush rows last requested before a time limit and
 * requested fewer times than a limit. They are narrowed to messages whose content is flagged
 * smart_reply, and those already holding a SmartReply row are then dropped.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.logic.cmd.prefetch.PrefetchSmartReplyCmd.PushWithSmartReplyData
import ru.pelraro.util.push.NewMailPush

class GetAllMessagesWithoutSmartReplyCommand(context: Context, params: LoadMessagesParams) :
        DatabaseCommand<GetAllMessagesWithoutSmartReplyCommand.LoadMessagesParams,
                MailMessageContent, Int>(context, MailMessageContent::class.java, params) {

    override fun load(dao: Dao<MailMessageContent, Int>): CommonResponse<MailMessageContent, Int> {
        return CommonResponse<MailMessageContent, Int>(filterRepliedMessages(getMessagesAllModels()) as Any)
    }

    /**
     * Keeps the push entries whose id survives both narrowing steps, so order and counters come
     * from the push query. For example, pushes A, B and C with content flagged for A and B and a
     * SmartReply row for B yield only A. An empty candidate list returns at once without running
     * the two id queries.
     */
    private fun filterRepliedMessages(messageIdsWithRequestsCountsToRequest: List<PushWithSmartReplyData>): List<PushWithSmartReplyData> {
        if (messageIdsWithRequestsCountsToRequest.isNotEmpty()) {
            val messageIdsWithRequestsCounts = messageIdsWithRequestsCountsToRequest
            val allRequestedMessageIds = loadMessageIdsWithSmartReply(messageIdsWithRequestsCounts.map { it.msgId })
            val excludeSmartReplyIds = excludeSmartReplyIds(allRequestedMessageIds)
            return messageIdsWithRequestsCounts.filter { it.msgId in excludeSmartReplyIds }
        } else return emptyList()
    }

    /**
     * Both comparisons are strict, so a push requested exactly at the time limit, or exactly
     * requestsAmountLimit times, is left out. Only message_id and request_executed_counter are
     * selected, the two fields copied into the result.
     */
    private fun getMessagesAllModels(): List<PushWithSmartReplyData> {
        return getTypedDao<NewMailPush, Any>(NewMailPush::class.java).queryBuilder()
                .selectColumns("message_id",
                        "request_executed_counter")
                .where()
                .eq("profile_id", params.login)
                .and()
                .lt("last_request_time", params.lastRequestBeforeTimeLimit)
                .and()
                .lt("request_executed_counter", params.requestsAmountLimit)
                .query()
                .map { PushWithSmartReplyData(msgId = it.messageId,
                        counter = it.requestExecutedCount) }
    }

    /**
     * Returns those of the given ids whose stored content has smart_reply set for this login's
     * account.
     */
    private fun loadMessageIdsWithSmartReply(allRequestedMessageIds: List<String>): List<String> {
        val requestedMessagesBuilder = getTypedDao<MailMessageContent, Any>(MailMessageContent::class.java).queryBuilder()
        requestedMessagesBuilder.selectColumns(listOf("_id"))

        val allRequestedMessages = requestedMessagesBuilder.where()
                .eq("smart_reply", true)
                .and().eq("account", params.login)
                .and().`in`("_id", allRequestedMessageIds).query()
        val messagesWithSmartReplyIds = allRequestedMessages.map { it.id }
        return messagesWithSmartReplyIds
    }

    private fun excludeSmartReplyIds(messagesWithSmartReplyIds: List<String>): List<String> {
        val messagesWithSmartReplyColumnBuilder = getTypedDao<SmartReply, Any>(SmartReply::class.java).queryBuilder()
        messagesWithSmartReplyColumnBuilder.selectColumns("message_id")
        messagesWithSmartReplyColumnBuilder.distinct()

        val messagesAlreadyWithReply =
                messagesWithSmartReplyColumnBuilder
                        .where()
                        .eq("account", params.login)
                        .and()
                        .`in`("message_id", messagesWithSmartReplyIds)
                        .query()

        // List subtraction removes every occurrence of each id found and keeps the rest in input
        // order; distinct only trims the query result.
        val excludedMessagesAlreadyWithReply = messagesAlreadyWithReply.map { it.messageId }
                .let { messagesWithSmartReplyIds - it }

        return excludedMessagesAlreadyWithReply
    }

    data class LoadMessagesParams(
            val lastRequestBeforeTimeLimit: Long,
            val requestsAmountLimit: Int,
            val login: String
    ) {
        override fun toString(): String {
            return "Params(lastRequestBeforeTimeLimit=$lastRequestBeforeTimeLimit, requestsAmountLimit=$requestsAmountLimit, login=$login)"
        }
    }
}
