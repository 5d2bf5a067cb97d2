/*
 * Holds one reminder choice: its kind, the format to show its time in, and that time in
 * milliseconds.
 */
package ru.pelraro.logic.reminder

data class RemindPeriod(val type: Type, val dateFormat: DateFormat, val time: Long) {
    enum class DateFormat {
        TIME_OF_DAY,
        DAY_OF_WEEK_AND_TIME,
        DATE,
        NONE
    }

    enum class Type {
        MORNING, AFTERNOON, EVENING,
        TOMORROW_MORNING, TOMORROW_AFTERNOON, TOMORROW_EVENING,
        WEEK,
        ANOTHER
    }
}
