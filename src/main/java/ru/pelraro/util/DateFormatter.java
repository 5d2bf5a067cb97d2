package ru.pelraro.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats mail dates: a full form ("Mon, 14 Dec 2026 09:30") for quoted headers, and a short form
 * for lists and the mail header (the time for today, day and month for this year, the full date
 * for earlier years). Formats follow the default time zone, refreshed by updateTimeZone.
 */
public class DateFormatter {

    private static final DateFormatter INSTANCE = new DateFormatter();

    private static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
    private static final SimpleDateFormat DAY_MONTH_FORMAT = new SimpleDateFormat("d MMM", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
    private static final SimpleDateFormat TIME_24_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat TIME_12_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public static DateFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * The full date with its weekday, e.g. "Mon, 14 Dec 2026 09:30".
     */
    public static String format(long timeMillis) {
        synchronized (FULL_FORMAT) {
            return FULL_FORMAT.format(new Date(timeMillis));
        }
    }

    public static void updateTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        for (SimpleDateFormat format : new SimpleDateFormat[]{FULL_FORMAT, DAY_MONTH_FORMAT, DATE_FORMAT, TIME_24_FORMAT, TIME_12_FORMAT}) {
            synchronized (format) {
                format.setTimeZone(timeZone);
            }
        }
    }

    /**
     * The short form: "09:30" today (12-hour when the device is set so), "14 Dec" this year,
     * "14.12.25" before.
     */
    public String format(long timeMillis, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeMillis);
        SimpleDateFormat format;
        if (now.get(Calendar.YEAR) != date.get(Calendar.YEAR)) {
            format = DATE_FORMAT;
        } else if (now.get(Calendar.DAY_OF_YEAR) != date.get(Calendar.DAY_OF_YEAR)) {
            format = DAY_MONTH_FORMAT;
        } else {
            format = DateFormat.is24HourFormat(context) ? TIME_24_FORMAT : TIME_12_FORMAT;
        }
        synchronized (format) {
            return format.format(date.getTime());
        }
    }

    public String formatDate(long timeMillis, Context context) {
        return format(timeMillis, context);
    }
}
