/*
 * Reads the smart replies stored for one message of one account, matching both account and
 * message_id, and wraps them in a Response; a message with no stored replies yields an empty list.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.DbResult.Response
import ru.pelraro.data.entities.SmartReply

class GetSmartRepliesDbCommand(context: Context, params: Param)
    : DatabaseCommand<GetSmartRepliesDbCommand.Param, SmartReply, Int>(context, SmartReply::class.java, params) {

    override fun load(dao: Dao<SmartReply, Int>): Response<SmartReply, Int> {
        return dao.queryBuilder().where()
            .eq("account", params.account).and()
            .eq("message_id", params.msgId).run {
                query()
            }.run(::Response)
    }

    data class Param(val account: String, val msgId: String)
}
