/*
 * Static helper only; the private constructor keeps it from being created.
 */
package ru.pelraro.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats log dates as ISO 8601 with milliseconds and zone offset, e.g. 2020-01-31T10:15:30.123+0300.
 */
class ISO8601DateParser {
    /**
     * One format per thread, because SimpleDateFormat keeps state while formatting; Locale.US
     * keeps the digits ASCII.
     */
    private static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        }
    };

    private ISO8601DateParser() {
    }

    static String toString(Date date) {
        return FORMAT.get().format(date);
    }
}
