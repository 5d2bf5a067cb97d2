/*
 * Deletes sync info rows of one fixed class by their ids. It delegates to a composite deleter and
 * returns that deleter's Int result, letting SQLException propagate.
 */
package ru.pelraro.logic.content.sync

import java.sql.SQLException
import ru.pelraro.data.cmd.database.sync.base.CompositeDeleter

class SyncInfoDeleter(private val syncInfoClass: Class<*>) {

    @Throws(SQLException::class)
    fun deleteByIds(compositeDeleter: CompositeDeleter, ids: List<Int>): Int {
        return compositeDeleter.delete(ids, syncInfoClass)
    }
}
