/*
 * Empties the MailEntityReference table: a delete builder with no where clause removes every row,
 * and the response carries how many were deleted.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.logic.content.MailEntityReference

class CleanReferenceTableCommand(context: Context)
    : DatabaseCommand<Class<MailEntityReference>, MailEntityReference, Int>(context, MailEntityReference::class.java, MailEntityReference::class.java) {

    override fun load(dao: Dao<MailEntityReference, Int>): CommonResponse<MailEntityReference, Int> = CommonResponse(dao.deleteBuilder().delete())
}
