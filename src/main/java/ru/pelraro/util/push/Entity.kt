package ru.pelraro.util.push

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.SmartReply
import ru.pelraro.logic.content.MailItemTransactionCategory

/**
 * What a new-mail notification is built from.
 */
object Entity {

    /**
     * One push joined with its folder (null when the folder is not known locally yet), the smart
     * replies offered for its message and its mail category.
     */
    data class NotificationData(
        val folder: MailBoxFolder?,
        val push: NewMailPush,
        val smartReplies: List<SmartReply>,
        val isSmartReply: Boolean,
        val mailCategory: MailItemTransactionCategory?
    )
}
