/*
 * Copies the restore-auth flow flag into Configuration.ThreadListConfig and renames fields on the
 * way. enabled becomes the custom reminder pattern switch, forceServiceChooser becomes the forced
 * service chooser switch, and maxShowLimit becomes the reminder limit.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.RestoreAuthFlowConfig

class ReminderConfigMapper {

    fun map(from: RestoreAuthFlowConfig): Configuration.ThreadListConfig {
        val minimumDelay = from.minimumDelay
        val timePoints = from.timePoints.toList()
        val isCustomShowReminderPatternEnabled = from.enabled
        val isForceServiceChooserEnabled = from.forceServiceChooser
        val maxShowReminderLimit = from.maxShowLimit

        // The arguments are positional, so their order must match the constructor.
        return Configuration.ThreadListConfig(
            minimumDelay,
            timePoints,
            isCustomShowReminderPatternEnabled,
            isForceServiceChooserEnabled,
            maxShowReminderLimit
        )
    }
}
