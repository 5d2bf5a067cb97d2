/*
 * Holds an immutable snapshot of notification settings and sends it as one analytics event.
 * reportToAnalytics turns each of the eleven properties into a string value keyed by a fixed name
 * and logs the map under a single event name. equals, hashCode and toString each cover all eleven
 * properties, so two snapshots with the same settings compare and hash alike.
 */
package ru.pelraro.logic.analytics

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers

class NotificationsSettingsState(val enabledApp: Boolean,
                                 val enabledSystem: Boolean,
                                 val enabledCommon: Boolean,
                                 val firstUsage: Boolean,
                                 val soundEnabledFromSystem: Boolean,
                                 val soundEnabledFromApp: String,
                                 val soundEnabled: Boolean,
                                 val enabledFilterSender: Boolean,
                                 val enabledFilterMessagesInFolders: Boolean,
                                 val enabledFilterSocial: Boolean,
                                 val enabledFilterNewsletter: Boolean) {
    @Analytics
    fun reportToAnalytics(context: Context) {
        // Every value is stored as text, so a receiver sees "true"/"false" rather than booleans.
        val params = mutableMapOf<String, String>()
        params.put("enabledApp", enabledApp.toString())
        params.put("enabledSystem", enabledSystem.toString())
        params.put("enabledCommon", enabledCommon.toString())
        params.put("firstUsage", firstUsage.toString())
        params.put("soundEnabledFromSystem", soundEnabledFromSystem.toString())
        // soundEnabledFromApp is already a String, so toString() passes it through unchanged.
        params.put("soundEnabledFromApp", soundEnabledFromApp.toString())
        params.put("soundEnabled", soundEnabled.toString())
        params.put("enabledFilterSender", enabledFilterSender.toString())
        params.put("enabledFilterMessagesInFolders", enabledFilterMessagesInFolders.toString())
        params.put("enabledFilterSocial ", enabledFilterSocial.toString())
        params.put("enabledFilterNewsletter", enabledFilterNewsletter.toString())
        // The event is logged only when the context is not an AnalyticsContext; otherwise the map
        // is built and then dropped.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("NotificationsSettings_State", params)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationsSettingsState) return false

        // Properties are compared one by one; the String property uses content equality through
        // `!=`, the rest are plain booleans.
        if (enabledApp != other.enabledApp) return false
        if (enabledSystem != other.enabledSystem) return false
        if (enabledCommon != other.enabledCommon) return false
        if (firstUsage != other.firstUsage) return false
        if (soundEnabledFromSystem != other.soundEnabledFromSystem) return false
        if (soundEnabledFromApp != other.soundEnabledFromApp) return false
        if (soundEnabled != other.soundEnabled) return false
        if (enabledFilterSender != other.enabledFilterSender) return false
        if (enabledFilterMessagesInFolders != other.enabledFilterMessagesInFolders) return false
        if (enabledFilterSocial != other.enabledFilterSocial) return false
        if (enabledFilterNewsletter != other.enabledFilterNewsletter) return false

        return true
    }

    override fun hashCode(): Int {
        // Booleans count as 1 or 0 and are folded in with the multiplier 31: enabledApp=true,
        // enabledSystem=false gives 1, then 31*1+0 = 31.
        var result = if (enabledApp) 1 else 0
        result = 31 * result + (if (enabledSystem) 1 else 0)
        result = 31 * result + (if (enabledCommon) 1 else 0)
        result = 31 * result + (if (firstUsage) 1 else 0)
        result = 31 * result + (if (soundEnabledFromSystem) 1 else 0)
        // The String hash is mixed in at its own position, so a change in the text changes the
        // result just like a flipped flag.
        result = 31 * result + soundEnabledFromApp.hashCode()
        result = 31 * result + (if (soundEnabled) 1 else 0)
        result = 31 * result + (if (enabledFilterSender) 1 else 0)
        result = 31 * result + (if (enabledFilterMessagesInFolders) 1 else 0)
        result = 31 * result + (if (enabledFilterSocial) 1 else 0)
        result = 31 * result + (if (enabledFilterNewsletter) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "NotificationsSettingsState(enabledApp=$enabledApp, enabledSystem=$enabledSystem, enabledCommon=$enabledCommon," +
                " firstUsage=$firstUsage, soundEnabledFromSystem=$soundEnabledFromSystem, soundEnabledFromApp=$soundEnabledFromApp," +
                " soundEnabled=$soundEnabled, enabledFilterSender=$enabledFilterSender, enabledFilterMessagesInFolders=$enabledFilterMessagesInFolders," +
                " enabledFilterSocial=$enabledFilterSocial, enabledFilterNewsletter=$enabledFilterNewsletter)"
    }
}
