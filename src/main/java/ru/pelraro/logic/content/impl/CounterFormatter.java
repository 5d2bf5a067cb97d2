/*
 * Rounds a count up to a coarser value and returns it as a string.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.Formatter;

public class CounterFormatter implements Formatter<Integer> {
    @Override
    public String format(Integer value) {
        // Every count above 1000 becomes "1001". Counts from 101 to 1000 round up to a multiple of
        // 50, and counts from 11 to 100 round up to a multiple of 10. Counts from 0 to 10 are kept
        // as they are. Exact multiples, such as 150 or 100, fall through unchanged.
        if (value > 1000) {
            return "1001";
        }
        if (value > 100) {
            int mod = value % 50;
            if (mod > 0) {
                return Integer.toString(value / 50 * 50 + 50); // For example: for 156 will return 200 = 150 + 50
            }
        } else if (value > 10) {
            int mod = value % 10;
            if (mod > 0) {
                return Integer.toString(value / 10 * 10 + 10); // For example: for 56 will return 60 = 50 + 10
            }
        } else if (value < 0) {
            // Every negative count collapses to "-1".
            return "-1";
        }
        return value.toString();
    }

    public boolean isLimited() {
        return false;
    }

}
