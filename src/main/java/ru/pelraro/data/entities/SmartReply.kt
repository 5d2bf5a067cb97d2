/*
 * Maps one row of smart_reply, which holds reply content for a message id under an account, with
 * an integer id generated by the database.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = SmartReply.TABLE_NAME)
data class SmartReply(
        @DatabaseField(columnName = COL_NAME_ACCOUNT)
        var account: String = "",
        @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
        var messageId: String = "",
        @DatabaseField(columnName = COL_NAME_SMART_REPLY_CONTENT)
        var smartReplyContent: String = ""
) : RawId<Any> {

    companion object {
        const val TABLE_NAME = "smart_reply"
        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_SMART_REPLY_CONTENT = "smart_reply_content"
    }

    /**
     * Declared outside the constructor, so data-class equality ignores it.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    var id: Int = 0

    override fun getGeneratedId(): Int? = id

    fun setGeneratedId(generatedId: Int) {
        id = generatedId
    }

    /**
     * Accepts any Number and narrows it with toInt, so a Long 42 becomes 42; an argument that is
     * not a Number throws ClassCastException.
     */
    override fun setGeneratedId(generatedId: Any) {
        setGeneratedId((generatedId as Number).toInt())
    }
}
