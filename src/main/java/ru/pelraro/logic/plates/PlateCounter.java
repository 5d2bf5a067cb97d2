/*
 * Keeps one integer under KEY_COUNT in a PlateStorage and asks the subclass, through isExpired,
 * whether that number still counts. Reads treat an expired count as zero without touching storage.
 * increment is what actually restarts, through restart, before adding one. Subclasses differ only
 * in what they store beside the count and how they judge expiry. EverCounter and SessionCounter
 * differ only in the storage they are handed.
 */
package ru.pelraro.logic.plates;

import java.util.Calendar;

import com.my.mail.BuildConfig;

import ru.pelraro.utils.TimeUtils;

/**
 * Counts the events of one kind for a plate; subclasses decide when the count starts over.
 */
public abstract class PlateCounter {

    static final String KEY_COUNT = "count";

    protected final PlateStorage storage;

    protected PlateCounter(PlateStorage storage) {
        this.storage = storage;
    }

    public int getCount() {
        // An expired count reads as zero but stays in storage until the next increment.
        if (isExpired()) {
            return 0;
        }
        return storage.getInt(KEY_COUNT, 0);
    }

    public void increment() {
        // Restarting before the add makes the first event after expiry count as 1, not as the old
        // count plus 1.
        if (isExpired()) {
            restart();
        }
        storage.putInt(KEY_COUNT, storage.getInt(KEY_COUNT, 0) + 1);
    }

    public void reset() {
        // Clears the count only. Marks kept by subclasses, such as the version or the start time,
        // are left in place.
        storage.putInt(KEY_COUNT, 0);
    }

    protected boolean isExpired() {
        return false;
    }

    protected void restart() {
        reset();
    }

    /**
     * Counts for the whole life of the storage.
     */
    public static class EverCounter extends PlateCounter {
        public EverCounter(PlateStorage storage) {
            super(storage);
        }
    }

    /**
     * Counts within the current session; the storage given is expected to be a session storage.
     */
    public static class SessionCounter extends PlateCounter {
        public SessionCounter(PlateStorage storage) {
            super(storage);
        }
    }

    /**
     * Starts over when the application version changes.
     */
    public static class VersionCounter extends PlateCounter {
        private static final String KEY_VERSION = "version";

        public VersionCounter(PlateStorage storage) {
            super(storage);
        }

        @Override
        protected boolean isExpired() {
            // A storage with no version yet defaults to the current one, so a fresh counter is not
            // expired. Only a version written by a different build triggers a restart.
            return storage.getInt(KEY_VERSION, BuildConfig.VERSION_CODE) != BuildConfig.VERSION_CODE;
        }

        @Override
        protected void restart() {
            super.restart();
            storage.putInt(KEY_VERSION, BuildConfig.VERSION_CODE);
        }

        @Override
        public void increment() {
            super.increment();
            // Writing the version on every increment also stamps counts made before any restart,
            // so the next version change is detected.
            storage.putInt(KEY_VERSION, BuildConfig.VERSION_CODE);
        }
    }

    /**
     * Starts over once the given months and days have passed since the first counted event.
     */
    public static class DateCounter extends PlateCounter {
        private static final String KEY_START = "start";

        private final int months;
        private final int days;
        private final TimeUtils.Clock clock;

        public DateCounter(PlateStorage storage, int months) {
            this(storage, months, 0);
        }

        public DateCounter(PlateStorage storage, int months, int days) {
            this(storage, months, days, new TimeUtils.Clock());
        }

        public DateCounter(PlateStorage storage, int months, int days, TimeUtils.Clock clock) {
            super(storage);
            this.months = months;
            this.days = days;
            this.clock = clock;
        }

        @Override
        protected boolean isExpired() {
            // -1 marks a counter with no event yet, and such a counter never expires.
            long start = storage.getLong(KEY_START, -1);
            if (start < 0) {
                return false;
            }
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(start);
            // Months are added before days, and Calendar clamps the day of month. So a start on
            // the 31st plus one month ends on the last day of a shorter next month.
            end.add(Calendar.MONTH, months);
            end.add(Calendar.DAY_OF_YEAR, days);
            return clock.currentTime() >= end.getTimeInMillis();
        }

        @Override
        protected void restart() {
            super.restart();
            storage.putLong(KEY_START, clock.currentTime());
        }

        @Override
        public void increment() {
            // The first counted event fixes the start of the window. After expiry, restart moves
            // the start to the current time.
            if (storage.getLong(KEY_START, -1) < 0) {
                storage.putLong(KEY_START, clock.currentTime());
            }
            super.increment();
        }
    }
}
