/*
 * Maps one row of local_notification_filter that pairs an account with a sender name. With
 * uniqueCombo on both columns, ORMLite treats the two together as unique, so the same pair cannot
 * be stored twice.
 */
package ru.pelraro.data.entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = LocalNotificationFilter.TABLE_NAME)
data class LocalNotificationFilter(
        @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
        var account: String = "",
        @DatabaseField(columnName = COL_NAME_SENDER, uniqueCombo = true)
        var senderName: String = ""
) {

    companion object {

        // table name
        const val TABLE_NAME = "local_notification_filter"

        // column names
        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_SENDER = "sender"
    }

    @DatabaseField(columnName = "id", generatedId = true)
    var generatedId: Int = 0

}
