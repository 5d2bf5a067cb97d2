/*
 * Holds four immutable integers, namely the poor, moderate and good bandwidth bounds and a minimum
 * sample count, built through Builder. Builder's fields start at the class defaults, so any setter
 * that is never called keeps its default.
 */
package ru.pelraro.util.connection_class;

/**
 * Bandwidth bounds, in kbps, that sort a measured speed into a connection quality: up to the poor
 * bound it is poor, up to the moderate bound moderate, up to the good bound good, above it
 * excellent. The poor, moderate and good bounds come from the configuration.
 */
public class ConnectionClassConfig {

    /**
     * These are the Builder's starting values: bounds of 150, 550 and 2000 kbps and 5 samples.
     */
    static final int DEFAULT_POOR_BANDWIDTH = 150;
    static final int DEFAULT_MODERATE_BANDWIDTH = 550;
    static final int DEFAULT_GOOD_BANDWIDTH = 2000;
    static final int DEFAULT_MIN_SAMPLES = 5;

    private final int poorBandwidth;
    private final int moderateBandwidth;
    private final int goodBandwidth;
    private final int minSamples;

    /**
     * The builder's values are copied as they stand, so changing the builder afterwards does not
     * alter a config that was already built.
     */
    private ConnectionClassConfig(Builder builder) {
        poorBandwidth = builder.poorBandwidth;
        moderateBandwidth = builder.moderateBandwidth;
        goodBandwidth = builder.goodBandwidth;
        minSamples = builder.minSamples;
    }

    public int getPoorThreshold() {
        return poorBandwidth;
    }

    public int getModerateThreshold() {
        return moderateBandwidth;
    }

    public int getGoodThreshold() {
        return goodBandwidth;
    }

    public int getMinSamples() {
        return minSamples;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionClassConfig)) return false;
        ConnectionClassConfig that = (ConnectionClassConfig) o;
        // Two configs are equal when all four values match, however their builders were used.
        return poorBandwidth == that.poorBandwidth
                && moderateBandwidth == that.moderateBandwidth
                && goodBandwidth == that.goodBandwidth
                && minSamples == that.minSamples;
    }

    @Override
    public int hashCode() {
        // The hash uses a 31 multiplier over the same four fields as equals. For the defaults it
        // runs 150, then 31*150+550=5200, then 31*5200+2000=163200, then 31*163200+5=5059205.
        int result = poorBandwidth;
        result = 31 * result + moderateBandwidth;
        result = 31 * result + goodBandwidth;
        result = 31 * result + minSamples;
        return result;
    }

    @Override
    public String toString() {
        return "ConnectionClassConfig{poor=" + poorBandwidth + ", moderate=" + moderateBandwidth
                + ", good=" + goodBandwidth + ", minSamples=" + minSamples + '}';
    }

    public static class Builder {
        private int poorBandwidth = DEFAULT_POOR_BANDWIDTH;
        private int moderateBandwidth = DEFAULT_MODERATE_BANDWIDTH;
        private int goodBandwidth = DEFAULT_GOOD_BANDWIDTH;
        private int minSamples = DEFAULT_MIN_SAMPLES;

        /**
         * Each setter returns the builder, so calls chain; for example, new
         * Builder().setPoorBandwidth(200).build() keeps the other three defaults.
         */
        public Builder setPoorBandwidth(int poorBandwidth) {
            this.poorBandwidth = poorBandwidth;
            return this;
        }

        public Builder setModerateBandwidth(int moderateBandwidth) {
            this.moderateBandwidth = moderateBandwidth;
            return this;
        }

        public Builder setGoodBandwidth(int goodBandwidth) {
            this.goodBandwidth = goodBandwidth;
            return this;
        }

        public Builder setMinSamples(int minSamples) {
            this.minSamples = minSamples;
            return this;
        }

        public ConnectionClassConfig build() {
            return new ConnectionClassConfig(this);
        }
    }
}
