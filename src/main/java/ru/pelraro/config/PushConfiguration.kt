/*
 * A mutable data holder that pairs a push message type with its mail categories and with the
 * action buttons shown on the phone and on a wearable.
 */
package ru.pelraro.config

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.util.push.NotificationUpdater

data class PushConfiguration(
        var type: NotificationUpdater.PushMessageType,
        var categories: List<MailItemTransactionCategory>,
        var buttons: List<NotificationUpdater.PushAction>,
        var buttonsForWear: List<NotificationUpdater.PushAction>
)
