/*
 * Moves stored new-mail push records to another folder: each NewMailPush row matching the MovePush
 * message id and profile gets folder_id set to folderTo.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.util.push.MovePush
import ru.pelraro.util.push.NewMailPush

class ChangeFolderInPushCommand(context: Context, params: MovePush) : DatabaseCommand<MovePush, NewMailPush, Int>(context, NewMailPush::class.java, params) {

    override fun load(dao: Dao<NewMailPush, Int>): AsyncDbHandler.CommonResponse<NewMailPush, Int> {
        val builder = dao.updateBuilder()
        builder.where().eq("message_id", params.msgId).and().eq("profile_id", params.profileId)
        builder.updateColumnValue("folder_id", params.folderTo)
        // The response carries the updated row count, zero when no push matched.
        return CommonResponse(builder.update())
    }
}
