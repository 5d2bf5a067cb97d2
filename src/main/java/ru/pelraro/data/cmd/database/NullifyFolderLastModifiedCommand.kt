/*
 * Writes the value 1 into both the messages and threads last-modified columns of every mailbox
 * folder row, because the update builder has no where clause, and returns the number of rows
 * updated.
 */
package ru.pelraro.data.cmd.database

import ru.pelraro.data.cmd.database.DbResult.Response

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.entities.MailBoxFolder

internal class NullifyFolderLastModifiedCommand(context: Context) : DatabaseCommand<Class<MailBoxFolder>, MailBoxFolder, String>(context, MailBoxFolder::class.java, MailBoxFolder::class.java) {
    override fun load(dao: Dao<MailBoxFolder, String>): Response<MailBoxFolder, String> {
        val updateBuilder = dao.updateBuilder()
        updateBuilder.updateColumnValue("messages_last_modified", 1)
        updateBuilder.updateColumnValue("threads_last_modified", 1)
        return Response(data = updateBuilder.update())
    }
}
