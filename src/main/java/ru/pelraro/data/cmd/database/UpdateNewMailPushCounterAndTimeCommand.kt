/*
 * For one login, loads the new-mail push rows whose message id is in the given list. It sets each
 * row's last requested time, increments its executed count, updates the rows one by one and
 * returns the summed update count.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.util.push.NewMailPush

internal class UpdateNewMailPushCounterAndTimeCommand(context: Context, params: UpdateNewMailPushCounterAndTimeCommand.Params)
    : DatabaseCommand<UpdateNewMailPushCounterAndTimeCommand.Params, NewMailPush, Int>(context, NewMailPush::class.java, params) {
    data class Params(val login: String, val msgIds: Iterable<String>, val newTime: Long)

    override fun load(dao: Dao<NewMailPush, Int>): Response<NewMailPush, Int> {
        val pushes = dao.queryBuilder()
                .where()
                .eq("profile_id", params.login)
                .and()
                .`in`("message_id", params.msgIds)
                .query()
        /**
         * Message ids with no stored row are simply absent from the query result and add nothing
         * to the sum.
         */
        return pushes.map {
            it.apply {
                lastRequestedTime = params.newTime
                requestExecutedCount++
            }
        }.map {
            dao.update(it)
        }.sum().let { Response(data = it) }
    }
}
