/*
 * Formats a delay in seconds as a bucket label for analytics, with bucketOf(v) = (v / 1800) * 48.
 * So 4000 gives "[96 - 144]", anything over 172800 gives "Over4608", and zero or less gives "0".
 */
package ru.pelraro.logic.navigation.restoreauth

import ru.pelraro.analytics.Formatter

class DelayRangeFormatter:Formatter<Int> {


    override fun format(value: Int): String {
        return if(value > 3600*48) overLimitLabel else if(value <= 0) "0" else "[${bucketOf(value)} - ${bucketOf(value+1800)}]"
    }

    override fun isCumulative(): Boolean {
        return false
    }

    companion object {
        private fun bucketOf(value: Int): Int {
            return (value/1800)*48
        }

        private val overLimitLabel = "Over${bucketOf(3600 * 48)}"
    }
}
