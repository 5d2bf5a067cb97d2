/*
 * Maps one row of change_snooze_sync_info, keyed by a generated integer id, holding a login, a
 * message id, a date, a previous date and a needRemove flag. Because id is declared in the class
 * body, the data class's equals, hashCode and toString cover only the five constructor fields.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.data.cache.Copyable
import java.io.Serializable

@DatabaseTable(tableName = ChangeSnoozeSyncInfo.TABLE_NAME)
data class ChangeSnoozeSyncInfo(
        @DatabaseField(columnName = COL_NAME_LOGIN)
        var login: String = "",
        @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
        var messageId: String = "",
        @DatabaseField(columnName = COL_NAME_DATE)
        var date: Long = 0,
        @DatabaseField(columnName = COL_NAME_PREV_DATE)
        var prevDate: Long = 0,
        @DatabaseField(columnName = COL_NAME_NEED_REMOVE)
        var needRemove: Boolean = false
) : BaseColumns, Serializable, Copyable<ChangeSnoozeSyncInfo>, Identifier<Int> {

    @DatabaseField(generatedId = true, columnName = "id")
    private var id: Int? = 0

    override fun getId(): Int? = id

    /**
     * Throws IllegalStateException on null, so the id can only be set to a number.
     */
    override fun setId(value: Int?) {
            if (value == null)
                error("Value can't be null!")

            id = value
        }

    /**
     * The new object keeps the default id of 0 rather than this row's id.
     */
    override fun copy(): ChangeSnoozeSyncInfo =
        ChangeSnoozeSyncInfo(login, messageId, date, prevDate, needRemove)

    companion object {
        const val TABLE_NAME = "change_snooze_sync_info"
        const val COL_NAME_LOGIN = "login"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_DATE = "date"
        const val COL_NAME_PREV_DATE = "prev_date"
        const val COL_NAME_NEED_REMOVE = "need_remove"
    }

}
