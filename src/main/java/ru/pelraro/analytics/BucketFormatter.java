/*
 * Turns a count into a coarse rounded string. It divides by scale, rounds the quotient to a step
 * of 1, 5, 10, 50, 100 or 500, and multiplies back. Quotients above 1000 all collapse into one
 * "scale*1000+" bucket.
 */
package ru.pelraro.analytics;

public class BucketFormatter implements Formatter<Long> {

    private final int scale;

    public BucketFormatter(int scale) {
        this.scale = scale;
    }

    /**
     * Throws NumberFormatException when the text is not an integer.
     */
    public BucketFormatter(String scale) {
        this(Integer.parseInt(scale));
    }

    @Override
    public String format(Long input) {
        // Example with scale 100: 2345 gives 23.45, which is above 10, so formatWithStep is called
        // with step 10 and rounds to 20, returning "2000". 250000 gives 2500, which returns
        // "100000+". A null input fails when it is unboxed.
        double approxVal = ((double) input) / scale;

        if (approxVal > 1000) {
            return String.valueOf(scale * 1000) + "+";
        }
        if (approxVal > 100) {
            return formatWithStep(approxVal, 100);
        }
        if (approxVal > 10) {
            return formatWithStep(approxVal, 10);
        } else {
            return formatWithStep(approxVal, 1);
        }
    }

    private String formatWithStep(double approxVal, int step) {
        // Example: 7.8 with step 1 exceeds 5, so step 5 is used; Math.round(1.56) is 2, giving 10.
        if (approxVal > step * 5) {
            return formatRounded(approxVal, step * 5);
        } else {
            return formatRounded(approxVal, step);
        }
    }

    private String formatRounded(double val, int step) {
        return String.valueOf(roundToStep(val, step) * scale);
    }

    private long roundToStep(double val, int step) {
        return Math.round(val / step) * step;
    }

    public boolean isEnabled() {
        // Returns false here, which keeps AnalyticsExecutor's derived flags false.
        return false;
    }
}
