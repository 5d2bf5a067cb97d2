package ru.pelraro.logic.content.impl

import ru.pelraro.analytics.Formatter

class DurationFormatter : Formatter<Long> {

    /**
     * This is only ever set to true, so once a short duration is seen it stays set for this
     * instance.
     */
    var tooShort = false
        private set

    // Formats a duration in milliseconds as seconds; values above ten are rounded up to the next ten
    override fun format(millis: Long): String {
        if (millis < 3000) {
            tooShort = true
            return ""
        }
        val s = Math.ceil(millis / 1000.0).toLong()
        // For example, 120500 ms is 121 s and prints "over 120".
        if (s > 120) {
            return "over 120"
        }
        if (s > 10) {
            val mod = s % 10
            // For example, 11 s prints "20", and 20 s stays "20".
            return if (mod > 0) (s - mod + 10).toString() else s.toString()
        }
        // Exactly 3000 ms is reported as "4", and 4 to 10 s print as is.
        return if (s > 3) s.toString() else if (millis == 3000L) (s + 1).toString() else ""
    }

    companion object
}
