/*
 * Computes the seconds from a given time until the next notification hour. The given time plus
 * flowConfig.limit minutes is the earliest allowed moment, and the hours in flowConfig.ids are
 * tried for today and the next two days.
 */
package ru.pelraro.logic.navigation.restoreauth

import ru.pelraro.config.Configuration
import ru.pelraro.utils.TimeUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class RestoreDelayCalculator(private val timeZone: TimeZone, private val flowConfig: Configuration.ThreadListConfig) {

    fun secondsUntilNotify(date: Date): Int? {
        val withDelay = Calendar.getInstance(timeZone).apply {
            time = date
        }
        withDelay.add(Calendar.MINUTE, flowConfig.limit)

        val calendar = Calendar.getInstance(timeZone)
        TimeUtils.resetTime(calendar)

        // Hours are tried in list order, and the first one strictly after the delayed time wins.
        // At 10:30 with limit 60 and ids [9, 12], 12:00 gives 5400. If nothing fits, the result is
        // null.
        for (day in 0..2) {
            for (hour in flowConfig.ids) {
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                if (calendar.after(withDelay)) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    return ((calendar.timeInMillis - date.time) / 1000).toInt()
                }
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1) // try tomorrow
        }

        return null
    }
}
