/*
 * Counts events per day over a sliding window of days, 30 by default, kept in a ring of counters
 * that can be written to a string and restored from it. Restoring calls advance, which clears the
 * slots of the days that passed since the stored lastUpdate and moves the current slot forward;
 * increment adds to that slot and total sums the whole window. A string that fails to parse falls
 * back to an empty 30-day window.
 */
package ru.pelraro.utils.datastructures;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.Arrays;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TimeUtils;

@LogConfig(logTag = "MonthlySlidingValue ", logLevel = Level.D)
public class MonthlySlidingValue {
    private static final Log LOG = Log.getLog(MonthlySlidingValue.class);

    private int current;
    private int head;
    private long lastUpdate;
    private int size;
    private int[] counts;

    private TimeUtils.Clock clock;

    @VisibleForTesting
    MonthlySlidingValue(TimeUtils.Clock clock, String intervalString, int size) {
        this.clock = clock;
        // A non-empty string is parsed and the size argument is then ignored; otherwise an empty
        // window of the given size starts at the clock's now.
        if (!TextUtils.isEmpty(intervalString)) {
            deserialize(intervalString);
        } else {
            reset(size);
        }
    }

    public MonthlySlidingValue(String intervalString) {
        this(new TimeUtils.Clock(), intervalString, 30);
    }

    private void reset(int size) {
        counts = new int[size];
        lastUpdate = clock.now();
        current = 0;
        head = 0;
        this.size = size;
    }

    /**
     * Expects "size;lastUpdate;head;c0,c1,..." as written by serialize; a missing part or bad
     * number throws and is caught below. The counts array takes its length from the list, not from
     * the stored size.
     */
    private void deserialize(String stringValue) {
        try {
            String[] params = stringValue.split(";");
            this.size = Integer.parseInt(params[0]);
            this.lastUpdate = Long.parseLong(params[1]);
            this.head = Integer.parseInt(params[2]);
            String[] countsString = params[3].split(",");
            this.counts = new int[countsString.length];
            for (int i = 0; i < countsString.length; i++) {
                counts[i] = Integer.parseInt(countsString[i]);
            }
            advance();
        } catch (Exception e) {
            LOG.e("Error during deserialization of interval", e);
            reset(30);
        }
    }

    /**
     * Writes size, lastUpdate and head separated by ';', then the counts separated by commas,
     * deleting the trailing comma.
     */
    public String serialize() {
        StringBuilder stringBuilder = new StringBuilder(50);
        stringBuilder.append(size);
        stringBuilder.append(';');
        stringBuilder.append(lastUpdate);
        stringBuilder.append(';');
        stringBuilder.append(head);
        stringBuilder.append(';');
        for (int i = 0; i < counts.length; i++) {
            stringBuilder.append(counts[i]);
            stringBuilder.append(',');
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * Adds to the slot chosen by the last advance; the slot never moves here, and advance is
     * reached only through deserialization.
     */
    public void increment() {
        counts[current]++;
    }

    public int total() {
        int total = 0;
        for (int i = 0; i < counts.length; i++) {
            total += counts[i];
        }
        return total;
    }

    private void advance() {
        // Example: size 30, head 28, three days passed: current = (28+3)%30 = 1 and slots 29, 0
        // and 1 are cleared while slot 28 keeps its count. A gap of 30 days or more clears every
        // slot.
        int dayDiff = (int) TimeUtils.daysBetween(lastUpdate, clock.now());
        if (dayDiff >= getSize()) {
            current = 0;
            Arrays.fill(counts, 0);
        } else {
            current = (head + dayDiff) % getSize();
            for (int i = 1; i <= dayDiff; i++) {
                counts[(head + i) % getSize()] = 0;
            }
        }
        // The next advance counts days from this slot and from the lastUpdate set here.
        head = current;
        lastUpdate = clock.now();
    }

    private int getSize() {
        return size;
    }
}
