/*
 * Matches a mail category against the configured push types. It returns the notification buttons
 * either through the caller's selector or from the default set.
 */
package ru.pelraro.util.push

import ru.pelraro.config.PushConfiguration
import ru.pelraro.logic.content.MailItemTransactionCategory

/**
 * Picks the buttons of a new-mail notification from the configured push types.
 */
object NotificationActionSupplier {

    /**
     * The buttons (as the selector takes them, e.g. for the phone or for a watch) of the first
     * push type that names the mail's category; without one, the actions shown by default.
     */
    @JvmStatic
    fun getButtons(
        category: MailItemTransactionCategory?,
        pushTypes: List<PushConfiguration>,
        selector: (PushConfiguration) -> List<NotificationUpdater.PushAction>
    ): List<NotificationUpdater.PushAction> {
        // The list order decides: if the category appears in the second and third push types, the
        // second one's buttons are used. A null category never matches, so it always gets the
        // defaults.
        val pushType = pushTypes.firstOrNull { category != null && it.categories.contains(category) }
        return if (pushType != null) {
            selector(pushType)
        } else {
            NotificationUpdater.PushAction.values().filter { it.isShownByDefault }
        }
    }
}
