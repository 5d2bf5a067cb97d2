/*
 * Turns a moment in milliseconds into reminder periods, using the configured morning, afternoon
 * and evening hours. Each cutoff is moved earlier by offsetMinutes, so a period stops being
 * offered that many minutes before its hour. Target times land exactly on a chosen hour today, or
 * one day or one week later through TimeUtils. customPeriod only adds timeOffsetMillis.
 */
package ru.pelraro.logic.reminder

import java.util.Calendar
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.DATE
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.DAY_OF_WEEK_AND_TIME
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.NONE
import ru.pelraro.logic.reminder.RemindPeriod.DateFormat.TIME_OF_DAY
import ru.pelraro.utils.TimeUtils

class RemindPeriodCalculator(
        private val morningHour: Int,
        private val afternoonHour: Int,
        private val eveningHour: Int,
        private val offsetMinutes: Int,
        private val timeOffsetMillis: Long
) {

    /**
     * Example with hours 9, 14 and 19 and a 30-minute offset: at 08:45 (525 minutes) the morning
     * cutoff of 510 has passed, so the result is AFTERNOON today at 14:00. At 19:00 (1140 minutes,
     * past 1110), the result is MORNING tomorrow at 09:00 with the day-of-week format.
     */
    fun periodFor(timeInMillis: Long): RemindPeriod {
        val timeNow = TimeUtils.getCalendar(timeInMillis)
        val currentMinutesOfDay = timeNow.minutesOfDay
        return when {
            currentMinutesOfDay < periodStartMinutes(morningHour) -> RemindPeriod(RemindPeriod.Type.MORNING, TIME_OF_DAY, timeNow.timeInMillisAt(morningHour))
            currentMinutesOfDay < periodStartMinutes(afternoonHour) -> RemindPeriod(RemindPeriod.Type.AFTERNOON, TIME_OF_DAY, timeNow.timeInMillisAt(afternoonHour))
            currentMinutesOfDay < periodStartMinutes(eveningHour) -> RemindPeriod(RemindPeriod.Type.EVENING, TIME_OF_DAY, timeNow.timeInMillisAt(eveningHour))
            else -> RemindPeriod(RemindPeriod.Type.MORNING, DAY_OF_WEEK_AND_TIME, TimeUtils.plusDay(timeNow.timeInMillisAt(morningHour)))
        }
    }

    /**
     * The morning cutoff is not used here. With the same settings, 15:00 (900 minutes) is past 810
     * but before 1110, so the result is TOMORROW_AFTERNOON at 14:00 the next day.
     */
    fun nextDayPeriod(timeInMillis: Long): RemindPeriod {
        val timeNow = TimeUtils.getCalendar(timeInMillis)
        val type = when {
            timeNow.minutesOfDay < periodStartMinutes(afternoonHour) -> RemindPeriod.Type.TOMORROW_MORNING
            timeNow.minutesOfDay < periodStartMinutes(eveningHour) -> RemindPeriod.Type.TOMORROW_AFTERNOON
            else -> RemindPeriod.Type.TOMORROW_EVENING
        }
        val timeOfDay = timeNow.currentPeriodBoundary
        return RemindPeriod(type, DAY_OF_WEEK_AND_TIME, TimeUtils.plusDay(timeNow.timeInMillisAt(timeOfDay)))
    }

    fun nextWeekPeriod(timeInMillis: Long): RemindPeriod {
        val timeNow = TimeUtils.getCalendar(timeInMillis)
        val timeOfDay = timeNow.currentPeriodBoundary
        return RemindPeriod(RemindPeriod.Type.WEEK, DATE, TimeUtils.plusWeek(timeNow.timeInMillisAt(timeOfDay)))
    }

    fun customPeriod(timeInMillis: Long): RemindPeriod {
        return RemindPeriod(RemindPeriod.Type.ANOTHER, NONE, timeInMillis + timeOffsetMillis)
    }

    // Minute of day from which the period starting at the given hour is no longer offered
    private fun periodStartMinutes(hour: Int): Int = hour * 60 - offsetMinutes

    /**
     * Moves the time by the difference between each target field and the current field, without
     * mutating the Calendar. Example: from 08:45:30.500 with hour 14, the shifts are +6 h, −45
     * min, −30 s and −500 ms, which gives 14:00:00.000 on the same day.
     */
    private fun Calendar.timeInMillisAt(hour: Int, minutes: Int = 0, seconds: Int = 0, millis: Int = 0): Long {
        val hoursShift = hour - get(Calendar.HOUR_OF_DAY)
        val minutesShift = minutes - get(Calendar.MINUTE)
        val secondsShift = seconds - get(Calendar.SECOND)
        val millisShift = millis - get(Calendar.MILLISECOND)
        return timeInMillis + hoursShift * 3600000L + minutesShift * 60000L + secondsShift * 1000L + millisShift
    }

    private val Calendar.minutesOfDay: Int
        get() = get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE)

    /**
     * Uses only the afternoon and evening cutoffs. At 11:00, with morning hour 9 already past, the
     * result is still 9, so nextDayPeriod and nextWeekPeriod land on a morning.
     */
    private val Calendar.currentPeriodBoundary: Int
        get() = when {
            minutesOfDay < periodStartMinutes(afternoonHour) -> morningHour
            minutesOfDay < periodStartMinutes(eveningHour) -> afternoonHour
            else -> eveningHour
        }
}
