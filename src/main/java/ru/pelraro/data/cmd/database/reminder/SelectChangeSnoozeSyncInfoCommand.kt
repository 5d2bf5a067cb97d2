/*
 * Loads one snooze-change sync record by its id. queryForFirst returns null when no row matches.
 * The response carries the record, if any, with a count of 1 when found and 0 otherwise.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo

class SelectChangeSnoozeSyncInfoCommand(context: Context, infoId: Int?)
    : DatabaseCommand<Int?, ChangeSnoozeSyncInfo, Int>(context, ChangeSnoozeSyncInfo::class.java, infoId) {

    override fun load(dao: Dao<ChangeSnoozeSyncInfo, Int>): AsyncDbHandler.CommonResponse<ChangeSnoozeSyncInfo, Int> {
        val queryBuilder = dao.queryBuilder()
        val info = queryBuilder.where()
                .eq("id", params)
                .queryForFirst()
        return AsyncDbHandler.CommonResponse(info, if (info == null) 0 else 1)
    }
}
