/*
 * Builds the display condition for the mute-notification plate by combining three rules into an
 * AndRule: an impression CounterRule over a DateCounter built from periodInDays, an
 * AppNotInstalledRule, and an impression CounterRule over an EverCounter whose second argument
 * comes from maxImpressions. Both counters share one plate storage, and both rules share one
 * session storage.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.ConfigProvider
import ru.pelraro.logic.plates.AndRule
import ru.pelraro.logic.plates.AppNotInstalledRule
import ru.pelraro.logic.plates.CounterRule
import ru.pelraro.logic.plates.PlateCondition
import ru.pelraro.logic.plates.PlateCounter
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.NotificationFilterPromoConfig
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.utils.TimeUtils

class MuteNotificationPlateFactory(
    private val storageProvider: ConfigProvider,
    private val time: TimeUtils.Clock
) {

    fun createPlates(from: NotificationFilterPromoConfig): PlateCondition {
        val storage = mutableListOf<PlateCondition>()

        // Both storages use the same id as AppNotInstalledRule, so the date counter and the
        // lifetime counter read the same stored plate state.
        val plateStorage = storageProvider.getPlateStorage("mute_notification_plate_id", "")
        val counterStorage = storageProvider.getSessionPlateStorage("mute_notification_plate_id", "")

        val notExpiredCounter = PlateCounter.DateCounter(
            plateStorage,
            0,
            from.periodInDays,
            time
        )

        val notExpiredRule = CounterRule(
            0,
            0,
            EventsAcceptor.Event.IMPRESSION,
            notExpiredCounter,
            time,
            counterStorage
        )

        storage.add(notExpiredRule)

        storage += AppNotInstalledRule("mute_notification_plate_id")

        // For maxImpressions 3 the second argument is 2.
        val rule = CounterRule(
            0,
            from.maxImpressions - 1,
            EventsAcceptor.Event.IMPRESSION,
            PlateCounter.EverCounter(plateStorage),
            counterStorage
        )

        storage += rule

        return AndRule(*storage.toTypedArray())
    }
}
