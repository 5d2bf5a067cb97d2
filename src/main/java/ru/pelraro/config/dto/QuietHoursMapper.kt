/*
 * Builds a SyncConfig from the important letter reminder settings. It passes enabled, morning,
 * afternoon, evening and diffInMinutes through unchanged, and converts the minimum time and the
 * default custom offset from minutes to milliseconds.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.AppConfigSource

/**
 * For example, a minTimeInMinutes of 5 becomes 300000.
 */
private const val MILLISECONDS_COUNT_IN_MINUTE = 60000L

internal class QuietHoursMapper {

    fun toQuietHours(from: AppConfigSource.FeatureFlags.ImportantLetterReminderConfig): Configuration.SyncConfig =
        from.run {
            Configuration.SyncConfig(enabled,
                morning,
                afternoon,
                evening,
                diffInMinutes,
                minTimeInMinutes * MILLISECONDS_COUNT_IN_MINUTE,
                defaultCustomOffset * MILLISECONDS_COUNT_IN_MINUTE
            )
        }

}
