/*
 * All calendars are built in the device's default time zone and locale, so day boundaries and
 * added days follow local wall-clock time. Clock reads the wall clock through TimeProvider, while
 * Timer uses SystemClock.elapsedRealtime, which keeps counting while the device sleeps and ignores
 * wall-clock changes.
 */
package ru.pelraro.utils;

import android.os.SystemClock;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Calendar arithmetic and formatting, the current time (Clock) and a stopwatch (Timer).
 */
public class TimeUtils {

    private TimeUtils() {
    }

    public static Calendar getCalendar(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    public static Calendar calendarFor(long timeInMillis) {
        return getCalendar(timeInMillis);
    }

    /**
     * Sets the time of day to midnight.
     */
    public static void resetTime(Calendar calendar) {
        // The calendar is changed in place; the date stays the same.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static long plusDay(long timeInMillis) {
        Calendar calendar = getCalendar(timeInMillis);
        // add rolls over month and year ends and keeps the local time of day, so across a daylight
        // saving change the step is 23 or 25 hours rather than 24.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    public static long plusWeek(long timeInMillis) {
        Calendar calendar = getCalendar(timeInMillis);
        // A week is added the same way, as seven calendar days.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole calendar days from the first time to the second, e.g. 1 from 23:00 to 01:00 next day.
     */
    public static long daysBetween(long from, long to) {
        Calendar start = getCalendar(from);
        Calendar end = getCalendar(to);
        // Both ends go to midnight so only the dates count, e.g. 23:00 and 01:00 next day are 24
        // hours apart, giving 1; a spring-forward night gives 23 hours, 0.96 days, rounded to 1; a
        // second time before the first gives a negative count.
        resetTime(start);
        resetTime(end);
        // Rounding evens out the hour that daylight saving time adds or takes.
        return Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static long getDaysBetween(long from, long to) {
        return daysBetween(from, to);
    }

    /**
     * The time formatted with a date pattern such as "d MMMM, HH:mm".
     */
    public static String formatTime(String pattern, long timeInMillis) {
        // Month and day names come from the device locale.
        return DateFormat.format(pattern, timeInMillis).toString();
    }

    /**
     * Milliseconds since the epoch as stored in date columns (e.g. create_date, which is written
     * from System.currentTimeMillis()).
     */
    public static long convertTimestamp(long timeInMillis) {
        return timeInMillis;
    }

    /**
     * The wall-clock time.
     */
    public static class Clock implements TimeProvider {
        @Override
        public long currentTime() {
            return System.currentTimeMillis();
        }

        /**
         * now, getCurrentTime and getTime all forward to currentTime, so a subclass that overrides
         * it changes every one.
         */
        public long now() {
            return currentTime();
        }

        public long getCurrentTime() {
            return currentTime();
        }

        public long getTime() {
            return currentTime();
        }
    }

    /**
     * Measures the time between restart() and stop(), or until now while running.
     */
    public static class Timer {
        private long mStart;
        private long mStop;
        private boolean mInProgress;

        public void restart() {
            mStart = SystemClock.elapsedRealtime();
            mInProgress = true;
        }

        public void stop() {
            mStop = SystemClock.elapsedRealtime();
            mInProgress = false;
        }

        public boolean isInProgress() {
            return mInProgress;
        }

        public long timeElapsed() {
            return (mInProgress ? SystemClock.elapsedRealtime() : mStop) - mStart;
        }
    }
}
