/*
 * Deletes the snooze-change sync records stored for one message of one login. load issues a single
 * DELETE that must match both login and message_id. It returns the number of deleted rows in the
 * response, which is 0 when nothing matched.
 */
package ru.pelraro.data.cmd.database.reminder

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo

class RemoveChangeSnoozeSyncInfoCommand(context: Context, params: Params)
    : DatabaseCommand<RemoveChangeSnoozeSyncInfoCommand.Params, ChangeSnoozeSyncInfo, Int>(context, ChangeSnoozeSyncInfo::class.java, params) {

    data class Params(val login: String, val mailId: String)

    override fun load(dao: Dao<ChangeSnoozeSyncInfo, Int>): AsyncDbHandler.CommonResponse<ChangeSnoozeSyncInfo, Int> {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where()
                .eq("login", params.login)
                .and()
                .eq("message_id", params.mailId)
        val resultInt = deleteBuilder.delete()
        return AsyncDbHandler.CommonResponse(resultInt)
    }
}
