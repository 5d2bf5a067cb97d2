/*
 * Loads every stored LocalNotificationFilter for all accounts and senders, with no where clause.
 * The command takes no parameters, so null is passed as its params.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.entities.LocalNotificationFilter

class GetAllSenderFiltersDbCmd(context: Context)
    : DatabaseCommand<Void, LocalNotificationFilter, Int>(context, LocalNotificationFilter::class.java, null) {

    override fun load(dao: Dao<LocalNotificationFilter, Int>): CommonResponse<LocalNotificationFilter, Int> =
            CommonResponse(dao.queryBuilder().query())
}
