/*
 * Splits a millisecond span into consecutive buckets and adds one open-ended bucket past the end;
 * each bucket can print a label in seconds. The list is built once in the constructor, and
 * getRanges returns that same list on every call.
 */
package ru.pelraro.logic.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeRanges {
    /**
     * This is 24000 ms. It is the default end, and getLabel treats it as the start of the overflow
     * bucket.
     */
    public static final long MAX_DURATION_MILLIS = TimeUnit.SECONDS.toMillis(24);
    private final List<Range> ranges;
    private final double start;
    private final double end;
    private final long segmentDivisor;

    public TimeRanges() {
        this(TimeUnit.SECONDS.toMillis(0), MAX_DURATION_MILLIS, 97);
    }

    public TimeRanges(double start, double end, long segmentDivisor) {
        if (start > end) {
            throw new IllegalArgumentException("mStart > mEnd");
        }
        this.start = start;
        this.end = end;
        // The field is stored as one less than the argument, so the loop builds that many buckets
        // and the overflow bucket brings the total back to the argument: the default of 97 gives
        // 96 buckets plus one.
        this.segmentDivisor = segmentDivisor - 1;
        this.ranges = buildRanges();
    }

    private List<Range> createRanges() {
        // The size divides end, not end minus start, and start only raises the lower bounds. With
        // the defaults this is 24000 / 96 = 250 ms, so bucket 1 spans 250 to 500.
        final double segmentSize = end / segmentDivisor;
        List<Range> ranges = new ArrayList<>();
        for (int i = 0; i < segmentDivisor; i++) {
            double x1 = Math.max(start, i * segmentSize);
            double x2 = Math.min(end, (i + 1) * segmentSize);
            ranges.add(new Range(x1, x2));
        }
        // Covers every value from end upward. With a divisor of 1 the loop runs zero times and
        // this is the only bucket.
        ranges.add(new Range(end, Integer.MAX_VALUE));
        return ranges;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    private List<Range> buildRanges() {
        return new ArrayList<>(createRanges());
    }

    public static final class Range implements Comparable {

        public final double start;
        public final double end;


        public Range(double x1, double x2) {
            this.start = x1;
            this.end = x2;
        }

        public double getWidth() {
            return end - start;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "width =" + getWidth() +
                    ", mX1=" + start +
                    ", mX2=" + end +
                    '}';
        }


        public String getLabel() {
            // The match is exact and only against 24000, so the default overflow bucket reads
            // >24.00.
            if (start == MAX_DURATION_MILLIS) {
                return ">" + String.format(Locale.ENGLISH, "%1$.2f", TimeUnit.MILLISECONDS.toSeconds(MAX_DURATION_MILLIS) * 1.0);
            }
            // Converts milliseconds to seconds with two decimals in English format, so a bucket
            // spanning 250 to 500 becomes 0.25-0.50.
            return String.format(Locale.ENGLISH, "%1$.2f", (start / (TimeUnit.SECONDS.toMillis(1) * 1.0)))
                    + "-"
                    + String.format(Locale.ENGLISH, "%1$.2f", (end / (TimeUnit.SECONDS.toMillis(1) * 1.0)));
        }


        @Override
        public int compareTo(@NonNull Object anotherDigit) {
            // The argument must be a Double, which is compared against start; any other type fails
            // the cast.
            return compareValue((Double) anotherDigit);
        }

        public int compareValue(@NonNull Double anotherDigit) {
            if (start == anotherDigit) {
                return 0;
            }
            return start < anotherDigit ? -1 : 1;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Range range = (Range) o;

            if (Double.compare(range.start, start) != 0) return false;
            return Double.compare(range.end, end) == 0;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            temp = Double.doubleToLongBits(start);
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(end);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

}
