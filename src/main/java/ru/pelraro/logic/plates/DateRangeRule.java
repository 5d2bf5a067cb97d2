/*
 * Parses both bounds once, in the constructor, into epoch milliseconds, then compares the wall
 * clock against them on every check. Events never change the range.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Satisfied between two dates, given as "yyyy-MM-dd", "dd.MM.yyyy" or unix seconds; a missing or
 * unreadable bound leaves that side open. The end date is inclusive.
 */
public class DateRangeRule implements PlateCondition {

    /**
     * Tried in order, each in the device's default time zone, since no zone is set on the
     * formatter.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy"};
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final long from;
    private final long to;

    public DateRangeRule(String from, String to) {
        this.from = parse(from, Long.MIN_VALUE);
        long end = parse(to, Long.MAX_VALUE);
        // A day-only end is pushed to the last millisecond of that day, midnight plus 86,399,999
        // ms. Ends given with a time or in unix seconds stay exact. An absent end stays
        // Long.MAX_VALUE, which also keeps to.contains from being reached with a null.
        this.to = end == Long.MAX_VALUE || to.contains("T") || TextUtils.isDigitsOnly(to) ? end : end + DAY - 1;
    }

    private static long parse(String date, long fallback) {
        if (TextUtils.isEmpty(date)) {
            return fallback;
        }
        if (TextUtils.isDigitsOnly(date)) {
            // Digits only means unix seconds, scaled to milliseconds: 1600000000 gives
            // 1600000000000.
            return Long.parseLong(date) * 1000;
        }
        for (String format : FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return fallback;
    }

    @Override
    public boolean isSatisfied(Context context) {
        long now = System.currentTimeMillis();
        return now >= from && now <= to;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
