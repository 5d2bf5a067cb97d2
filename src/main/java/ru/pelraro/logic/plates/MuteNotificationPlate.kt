/*
 * Decides whether the mute-notification plate may be shown, combining three configuration flags
 * read once at construction with a per-message push marker and a persistent executed flag. The
 * push marker lives in session plate storage under the plate id: rememberPlateMessage marks a
 * message, shouldShowPlate accepts only that same message id, and recordImpression reports an
 * impression to the rule and clears the mark. After clearMutePlate or dismissMutePlate sets the
 * executed flag, isPlateAvailable returns false.
 */
package ru.pelraro.logic.plates

import android.content.Context
import ru.pelraro.config.ConfigurationProvider
import ru.pelraro.ui.fragments.adapter.ExecutedFlagStore
import ru.pelraro.ui.presentation.EventsAcceptor

class MuteNotificationPlate(private val context: Context) {

    private val messageTracker = PushMessageTracker(PlateFactory.from(context).getSessionPlateStorage(MUTE_NOTIFICATION_PLATE_ID, ""))
    private val promoRule: PlateCondition
    private val promoEnabled: Boolean
    private val plateEnabled: Boolean

    /**
     * Configuration is read only here, so later configuration changes do not reach an existing
     * instance.
     */
    init {
        val config = ConfigurationProvider.getProvider(context).configuration
        promoRule = config.notificationPromoRule
        promoEnabled = config.isPromoEnabled
        plateEnabled = config.isSenderFiltersEnabled
    }

    fun rememberPlateMessage(messageId: String) {
        messageTracker.rememberMessageId(messageId)
    }

    fun recordImpression() {
        promoRule.onEvent(EventsAcceptor.Event.IMPRESSION)
        messageTracker.clearMessageId()
    }

    /**
     * The conditions are joined with &&, which short-circuits, so promoRule.isSatisfied and the
     * push-marker lookup run only when both flags are true.
     */
    fun shouldShowPlate(messageId: String, showAllowed: Boolean): Boolean {
        return plateEnabled &&
                promoEnabled &&
                promoRule.isSatisfied(context) &&
                messageTracker.isMessageFromPush(messageId) &&
                showAllowed
    }

    fun isPlateAvailable(): Boolean {
        return plateEnabled && promoEnabled && !ExecutedFlagStore(context, MUTE_NOTIFICATION_PLATE_ID).isExecuted
    }

    fun clearMutePlate() {
        ExecutedFlagStore(context, MUTE_NOTIFICATION_PLATE_ID).setExecuted()
    }

    fun dismissMutePlate() {
        ExecutedFlagStore(context, MUTE_NOTIFICATION_PLATE_ID).setExecuted()
    }

    companion object {
        private const val MUTE_NOTIFICATION_PLATE_ID = "mute_notification_plate_id"
    }
}
