package ru.pelraro.util.analytics.storage;

import ru.pelraro.analytics.Formatter;

/**
 * Turns a byte count into a megabyte range label such as "100_125"; null or negative input gives
 * null.
 */
public class SizeRangeFormatter implements Formatter<Long> {
    @Override
    public String format(Long aValue) {
        if (aValue == null || aValue < 0) {
            return null;
        }
        if (aValue >= 1024L * 1024 * 1024 * 8) {
            // All sizes of 8 Gb and above share one bucket
            return "8+";
        }

        long bucketSize;
        // Whole megabytes, rounded down, e.g. 150 MiB gives 150.
        long total = aValue / (1024L * 1024);
        bucketSize = bucketSize(total);
        // Snaps down to the bucket start, e.g. 137 Mb with 25 Mb buckets gives 125_150.
        long bucketStart = total - total % bucketSize;
        long bucketEnd = bucketStart + bucketSize;
        // 1000 + 25 would pass the 1 Gb limit of this range, so the end is clipped.
        if (bucketEnd == 1025) {
            // The last 25 Mb bucket below 1 Gb ends at 1024
            bucketEnd = 1024;
        }
        return bucketStart + "_" + bucketEnd;
    }

    private long bucketSize(long total) {
        long bucketSize;
        if (total < 10) {
            // 1Mb buckets up to 10 Mb size
            bucketSize = 1;
        } else if (total < 100) {
            // 5 Mb buckets from 10Mb to 100Mb size
            bucketSize = 5;
        } else if (total < 1024) {
            // 25 Mb buckets from 100Mb to 1Gb size
            bucketSize = 25;
        } else if (total < 1024 * 2) {
            // 1 Gb size bucket up to 2Gb size
            bucketSize = 1024;
        } else if (total < 1024 * 4) {
            // 2 Gb size bucket up to 4Gb size
            bucketSize = 1024 * 2;
        } else if (total < 1024 * 8) {
            bucketSize = 1024 * 4;
        } else {
            // Not reached from format, which returns "8+" for these sizes first.
            bucketSize = -1;
        }
        return bucketSize;
    }
}
