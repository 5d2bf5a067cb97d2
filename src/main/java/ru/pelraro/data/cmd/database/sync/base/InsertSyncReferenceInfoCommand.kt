/*
 * Inserts the result of params.copy() instead of params itself, and returns that inserted object
 * together with dao.create's result, which ORMLite gives as the number of rows created.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cache.Copyable
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand

class InsertSyncReferenceInfoCommand<D : Copyable<D>>(context: Context, params: D, clazz: Class<D>) : DatabaseCommand<D, D, Int>(context, clazz, params) {
    override fun load(dao: Dao<D, Int>): CommonResponse<D, Int> {
        val result = params.copy()
        val dbId = dao.create(result)
        return CommonResponse(result, dbId)
    }
}
