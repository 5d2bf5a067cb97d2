/*
 * Turns the summed total and free space of the app's external files directories into coarse range
 * labels under the keys "total" and "free". The constructor builds a fixed, ordered list of
 * buckets, and getStorageStats looks each sum up in it. The first bucket that strictly contains
 * the value supplies a label such as "1.5_2Gb". Anything above 100 Gb becomes "100Gb+".
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageStateEvaluator {

    private static final BigDecimal MEGABYTE = new BigDecimal(1024 * 1024);
    private static final BigDecimal GIGABYTE = new BigDecimal(1024L * 1024 * 1024);

    private List<Bucket> buckets = new ArrayList<>();
    private Context context;

    public StorageStateEvaluator(Context context) {
        this.context = context;
        initBuckets();
    }

    public Map<String, String> getStorageStats() {
        final Map<String, String> map = new HashMap<>();
        map.put("total", getBucketLabel(getTotalSpace()));
        map.put("free", getBucketLabel(getFreeSpace()));
        return map;
    }

    private String getBucketLabel(long size) {
        // This check comes before the bucket scan because the last bucket ends at 100 Gb.
        if (BigDecimal.valueOf(size).compareTo(GIGABYTE.multiply(BigDecimal.valueOf(100))) > 0) {
            return "100Gb+";
        }
        for (Bucket bucket : buckets) {
            if (bucket.contains(size)) {
                return bucket.format();
            }
        }
        return "";
    }

    /**
     * Ranges in order: 0 to 1024 Mb in 100 Mb steps, 1 to 10 Gb in 512 Mb steps, 10 to 30 Gb in 1
     * Gb steps, 30 to 50 Gb in 5 Gb steps and 50 to 100 Gb in 10 Gb steps.
     */
    private void initBuckets() {
        addBuckets(BigDecimal.ZERO, MEGABYTE.multiply(BigDecimal.valueOf(1024)), MEGABYTE.multiply(BigDecimal.valueOf(100)), UnitType.MB);
        addBuckets(GIGABYTE, GIGABYTE.multiply(BigDecimal.valueOf(10)), MEGABYTE.multiply(BigDecimal.valueOf(512)), UnitType.GB);
        addBuckets(GIGABYTE.multiply(BigDecimal.valueOf(10)), GIGABYTE.multiply(BigDecimal.valueOf(30)), GIGABYTE, UnitType.GB);
        addBuckets(GIGABYTE.multiply(BigDecimal.valueOf(30)), GIGABYTE.multiply(BigDecimal.valueOf(50)), GIGABYTE.multiply(BigDecimal.valueOf(5)), UnitType.GB);
        addBuckets(GIGABYTE.multiply(BigDecimal.valueOf(50)), GIGABYTE.multiply(BigDecimal.valueOf(100)), GIGABYTE.multiply(BigDecimal.valueOf(10)), UnitType.GB);
    }

    /**
     * Steps from minValue by interval while below maxValue and caps the last bucket at maxValue.
     * For 0 to 1024 Mb in 100 Mb steps, the final bucket is 1000 to 1024 Mb rather than 1000 to
     * 1100.
     */
    private void addBuckets(BigDecimal minValue, BigDecimal maxValue, BigDecimal interval, UnitType unitType) {
        for (BigDecimal i = minValue; i.compareTo(maxValue) < 0; i = i.add(interval)) {
            buckets.add(new Bucket(i, i.add(interval).compareTo(maxValue) > 0 ? maxValue : i.add(interval), unitType));
        }
    }

    private long getTotalSpace() {
        long sum = 0;

        // Sums every volume returned by getExternalFilesDirs. Null entries, which Android returns
        // for storage that is not currently available, are skipped; getFreeSpace does the same.
        File[] files = context.getExternalFilesDirs(null);
        for (File file : files) {
            if (file != null) {
                sum += file.getTotalSpace();
            }
        }
        return sum;
    }

    private long getFreeSpace() {
        long sum = 0;
        File[] files = context.getExternalFilesDirs(null);
        for (File file : files) {
            if (file != null) {
                sum += file.getFreeSpace();
            }
        }
        return sum;
    }

    private static class Bucket {
        private BigDecimal mMinValue, mMaxValue;
        private UnitType mUnitType;

        public Bucket(BigDecimal minValue, BigDecimal maxValue, UnitType unitType) {
            mMinValue = minValue;
            mMaxValue = maxValue;
            mUnitType = unitType;
        }

        public boolean contains(long value) {
            BigDecimal bigValue = new BigDecimal(value);
            return bigValue.compareTo(mMinValue) > 0 && bigValue.compareTo(mMaxValue) < 0;
        }

        /**
         * Prints both bounds in the bucket's unit with at most one decimal, rounded up, using a
         * '.' separator whatever the locale. A bucket from 1.5 Gb to 2 Gb gives "1.5_2Gb".
         */
        public String format() {
            DecimalFormatSymbols sep = new DecimalFormatSymbols();
            sep.setDecimalSeparator('.');
            final DecimalFormat formatter = new DecimalFormat("#.#", sep);
            formatter.setRoundingMode(RoundingMode.CEILING);
            return String.format("%s_%s%s",
                    formatter.format(mUnitType.getValueFromBytes(mMinValue)),
                    formatter.format(mUnitType.getValueFromBytes(mMaxValue)),
                    mUnitType.getName()
            );
        }

        @Override
        public String toString() {
            return "Bucket{" + "mMinValue=" + mUnitType.getValueFromBytes(mMinValue) + ", mMaxValue=" + mUnitType.getValueFromBytes(mMaxValue) + ", mUnitType=" + mUnitType + '}';
        }
    }

    /**
     * Converts a byte count to Mb or Gb, rounded half-up to one decimal, and supplies the unit
     * suffix used in the labels.
     */
    private enum UnitType {
        MB {
            @Override
            public double getValueFromBytes(BigDecimal bytes) {
                return bytes.divide(MEGABYTE, 1, RoundingMode.HALF_UP).doubleValue();
            }

            @Override
            public String getName() {
                return "Mb";
            }
        },
        GB {
            @Override
            public double getValueFromBytes(BigDecimal bytes) {
                return bytes.divide(GIGABYTE, 1, RoundingMode.HALF_UP).doubleValue();
            }

            @Override
            public String getName() {
                return "Gb";
            }
        };

        public abstract double getValueFromBytes(BigDecimal bytes);

        public abstract String getName();
    }

}
