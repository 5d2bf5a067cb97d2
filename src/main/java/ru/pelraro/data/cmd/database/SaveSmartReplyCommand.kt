/*
 * Inserts each given smart reply through dao.create and returns the summed created-row counts as
 * the response data.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.SmartReply

/**
 * Each reply is copied with copy() when the command is built, so the params hold instances
 * separate from the caller's.
 */
internal class SaveSmartReplyCommand(context: Context, smartReplies: Iterable<SmartReply>) : DatabaseCommand<Iterable<SmartReply>, SmartReply, Int>(context, SmartReply::class.java, smartReplies.map { it.copy() }) {
    override fun load(dao: Dao<SmartReply, Int>): Response<SmartReply, Int> {
        return params
                .map {
                    dao.create(it)
                }
                .sum()
                .let { Response(data = it) }
    }
}
