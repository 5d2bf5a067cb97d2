/*
 * Sets the reply_selected flag to true on the new-mail push rows that match one message id and
 * profile, and returns the number of updated rows as the response data.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.util.push.NewMailPush

internal class MarkPushHasSelectedSmartReply(context: Context, params: MarkPushHasSelectedSmartReply.Params) : DatabaseCommand<MarkPushHasSelectedSmartReply.Params, NewMailPush, Int>(context, NewMailPush::class.java, params) {

    data class Params(val login: Any, val msgId: String)

    override fun load(dao: Dao<NewMailPush, Int>): Response<NewMailPush, Int> {
        val updateBuilder = dao.updateBuilder()
        /**
         * login is typed Any, so whatever value the caller passes is compared against profile_id
         * as it is.
         */
        updateBuilder.where().eq("message_id", params.msgId).and().eq("profile_id", params.login)
        updateBuilder.updateColumnValue("reply_selected", true)
        return Response(data = updateBuilder.update())
    }
}
