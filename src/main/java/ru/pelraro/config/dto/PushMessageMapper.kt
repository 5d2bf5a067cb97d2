/*
 * Converts push-type config entries into PushConfiguration objects. The type, categories and
 * button names of each entry are resolved against enum values. An entry with an unknown type is
 * dropped whole, while unknown categories and buttons are only skipped. The output keeps input
 * order.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.PushConfiguration
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.PushTypeConfig
import ru.pelraro.util.push.NotificationUpdater
import java.util.Locale

class PushMessageMapper {

    fun mapPushMessages(from: List<PushTypeConfig>): List<PushConfiguration> {
        val result = mutableListOf<PushConfiguration>()

        from.forEach { pushMessageDto ->
            val type = NotificationUpdater.PushMessageType.values().find { pushMessageDto.type == it.configurationName }

            val categories = mutableListOf<MailItemTransactionCategory>()
            pushMessageDto.categories.forEach { categoryName ->
                val category = MailItemTransactionCategory.values().find {
                    // Upper-casing with Locale.ENGLISH keeps the result independent of the device
                    // locale, where a Turkish locale would turn "i" into a dotted capital; any
                    // casing of a constant's name therefore matches it.
                    it.name == categoryName.toUpperCase(Locale.ENGLISH)
                }
                if (category != null) {
                    categories.add(category)
                }
            }

            val configuration: PushConfiguration? = if (type == null) {
                null
            } else {
                val buttons = mapPushActions(pushMessageDto.buttons)
                val buttonsForWear = mapPushActions(pushMessageDto.buttonsForWear)
                PushConfiguration(type, categories, buttons, buttonsForWear)
            }

            if (configuration != null) {
                result.add(configuration)
            }
        }
        return result
    }

    /**
     * Shared by phone and wear buttons, and duplicate names give duplicate actions.
     */
    private fun mapPushActions(from: List<String>): List<NotificationUpdater.PushAction> {
        val result = mutableListOf<NotificationUpdater.PushAction>()
        from.forEach { actionName ->
            val action = NotificationUpdater.PushAction.values().find { it.configurationName == actionName }
            if (action != null) {
                result.add(action)
            }
        }
        return result
    }
}
