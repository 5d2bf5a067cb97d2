/*
 * Mutes or unmutes notifications from one sender for one account by storing or removing a
 * LocalNotificationFilter row keyed on the account and sender columns. load picks the branch from
 * needMute, and either branch reports the number of rows changed. An SQLException is returned
 * inside the response instead of being thrown.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.LocalNotificationFilter
import java.sql.SQLException

class ChangeLocalNotificationFilterDbCmd(context: Context, params: ChangeFilterParams)
    : DatabaseCommand<ChangeLocalNotificationFilterDbCmd.ChangeFilterParams, LocalNotificationFilter, Int>(context, LocalNotificationFilter::class.java, params) {

    override fun load(dao: Dao<LocalNotificationFilter, Int>): CommonResponse<LocalNotificationFilter, Int> {
        try {
            return CommonResponse(if (params.needMute) createOrUpdateFilter(dao) else deleteFilter(dao))
        } catch (e: SQLException) {
            return CommonResponse(e)
        }
    }

    private fun deleteFilter(dao: Dao<LocalNotificationFilter, Int>): Int {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("account", params.account)
                .and().eq("sender", params.sender)
        // Returns the count deleted, which is zero if the sender was not muted.
        return deleteBuilder.delete()
    }

    private fun createOrUpdateFilter(dao: Dao<LocalNotificationFilter, Int>): Int {
        val filter = LocalNotificationFilter()
        filter.account = params.account
        filter.senderName = params.sender
        // Reusing the id of an existing row for this account and sender makes createOrUpdate
        // update that row, so muting twice still leaves a single filter.
        dao.queryBuilder().where()
                .eq("account", params.account)
                .and()
                .eq("sender", params.sender)
                .queryForFirst()?.let {
                    filter.generatedId = it.generatedId
                }
        val status = dao.createOrUpdate(filter)
        return status.numLinesChanged
    }

    /**
     * needMute true stores the filter and false deletes it, so the same params type serves both
     * directions.
     */
    data class ChangeFilterParams(val account: String,
                                  val sender: String,
                                  val needMute: Boolean) {
        override fun toString() = "Params(account=$account, sender=$sender, needMute=$needMute)"
    }
}
