/*
 * Counts the stored local notification filters for an account whose sender column equals an
 * address taken from the parsed sender string, and returns that count as the response data. A
 * sender string that parses to no address yields zero without a query.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.LocalNotificationFilter
import ru.pelraro.utils.address.AddressParser

internal class LoadLocalNotificationFiltersDbCmd(context: Context, params: LoadLocalNotificationFiltersDbCmd.Params)
    : DatabaseCommand<LoadLocalNotificationFiltersDbCmd.Params, LocalNotificationFilter, Int>(context, LocalNotificationFilter::class.java, params) {
    data class Params(val account: String, val sendersRfc822: String)

    override fun load(dao: Dao<LocalNotificationFilter, Int>): Response<LocalNotificationFilter, Int> {
        val senders = AddressParser.parse(params.sendersRfc822)
        // Only the first parsed sender is matched against the stored filters
        val count = if (senders.isNotEmpty()) {
            // A row is counted only when both the account and the sender email match exactly.
            dao.queryBuilder().where().eq("account", params.account)
                    .and().eq("sender", senders[0].email)
                    .countOf()
                    .toInt()
        } else {
            0
        }

        return Response(data = count)
    }
}
