/*
 * Loads every push filter row whose item_type column equals the given filter type and wraps the
 * list in a Response; the type itself serves as the command's params.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.DbResult.Response
import ru.pelraro.logic.pushfilters.PushFilter
import ru.pelraro.logic.pushfilters.PushFilterEntity

class GetFilterByTypeCommand(
    context: Context,
    type: PushFilter.Type
) : DatabaseCommand<PushFilter.Type, PushFilterEntity, Long>(context, PushFilterEntity::class.java, type) {

    override fun load(dao: Dao<PushFilterEntity, Long>): DbResult.Response<PushFilterEntity, Long> {
        return dao.queryBuilder()
            .where()
            .eq("item_type", params)
            .query()
            .run(::Response)
    }
}
