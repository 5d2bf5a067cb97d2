/*
 * Converts timestamps and reminder periods into the short strings used as analytics values: a
 * half-hour window, an English weekday, a day-based distance, a period key and a status.
 */
package ru.pelraro.ui.reminder

import java.util.Calendar

import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.utils.TimeUtils

internal class ReminderTimeFormatter {
    fun getTimeRange(time: Long): String {
        val calendar = TimeUtils.getCalendar(time)
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        return when {
            // Minutes 0-29 give the first half of the hour and 30-59 the second, so 14:10 gives
            // 14:00-14:30 and 14:45 gives 14:30-15:00. Hour 23 is special-cased so the window ends
            // at 00:00, not 24:00.
            calendar.get(Calendar.MINUTE) < 30 -> String.format("%02d:00-%02d:30", hourOfDay, hourOfDay)
            hourOfDay >= 23 -> "23:30-00:00"
            else -> String.format("%02d:30-%02d:00", hourOfDay, hourOfDay + 1)
        }
    }

    fun getDayName(time: Long) = when (TimeUtils.getCalendar(time).get(Calendar.DAY_OF_WEEK)) {
        Calendar.MONDAY -> "Monday"
        Calendar.TUESDAY -> "Tuesday"
        Calendar.WEDNESDAY -> "Wednesday"
        Calendar.THURSDAY -> "Thursday"
        Calendar.FRIDAY -> "Friday"
        Calendar.SATURDAY -> "Saturday"
        Calendar.SUNDAY -> "Sunday"
        else -> "Unknown"
    }

    // Distance between the two times in days, weeks, months or years; negative when the first one is later
    fun getRelativeOffset(time: Long, alarmTime: Long): String {
        val days = TimeUtils.getDaysBetween(time, alarmTime)
        val offset = when {
            // Values of 0 or below fall here and never get the minus sign. Weeks and months use
            // integer division, so 20 days give 2_week and 45 days give 1_month.
            days < 1 -> "today"
            days < 7 -> "${days}_day"
            days < 30 -> {
                val weeks = days / 7
                "${weeks}_week"
            }
            days < 360 -> {
                val month = days / 30
                "${month}_month"
            }
            else -> "year"
        }
        return if (days > 0 && time > alarmTime) "-$offset" else offset
    }

    fun getPeriodKey(remindPeriod: RemindPeriod) = with(remindPeriod) {
        when(type) {
            RemindPeriod.Type.MORNING -> "morning"
            RemindPeriod.Type.AFTERNOON -> "afternoon"
            RemindPeriod.Type.EVENING -> "evening"
            RemindPeriod.Type.TOMORROW_MORNING -> "tomorrow_morning"
            RemindPeriod.Type.TOMORROW_AFTERNOON -> "tomorrow_afternoon"
            RemindPeriod.Type.TOMORROW_EVENING -> "tomorrow_evening"
            RemindPeriod.Type.WEEK -> "week"
            RemindPeriod.Type.ANOTHER -> "custom"
        }
    }

    /**
     * Equal times count as active.
     */
    fun getStatus(time: Long, alarmTime: Long) = if (time > alarmTime) "outdated" else "active"
}
