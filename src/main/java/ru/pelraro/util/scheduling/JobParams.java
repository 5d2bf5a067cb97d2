/*
 * Scheduling settings for one Job, kept serializable so they can travel as bytes in intent or job
 * extras. Only the nested builder can create an instance. It fills a single instance field by
 * field, and build applies defaults before returning that same instance: a 300 second delay for
 * periodic jobs left at zero, and the exponential retry strategy when none was set.
 */
package ru.pelraro.util.scheduling;

import java.io.Serializable;

public class JobParams implements Serializable {

    private Job mJob;
    /**
     * No setter clears a flag; the builder can only switch boolean options on.
     */
    private boolean mIsPeriodic;
    private int mDelayInSeconds;
    private boolean mIsUrgent;
    private boolean mIsNetworkRequired;
    private RetryStrategy mRetryStrategy;
    private boolean mShouldReplaceCurrent;
    private boolean mIsDataManagerRequired;
    private boolean mIsPersisted;

    private JobParams() {
    }

    /**
     * The id is the job's unique id, so params wrapping equal jobs share it.
     */
    public String getId() {
        return mJob.getUniqueId();
    }

    public boolean isNetworkRequired() {
        return mIsNetworkRequired;
    }

    public int getDelayInSeconds() {
        return mDelayInSeconds;
    }

    public boolean isPeriodic() {
        return mIsPeriodic;
    }

    public Job getJob() {
        return mJob;
    }

    public boolean isUrgent() {
        return mIsUrgent;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    public boolean shouldReplaceCurrent() {
        return mShouldReplaceCurrent;
    }

    @Override
    public String toString() {
        return "JobParams{" +
                "job='" + mJob +
                ", periodic=" + mIsPeriodic +
                ", delay=" + mDelayInSeconds +
                ", urgent=" + mIsUrgent +
                ", networkRequired=" + mIsNetworkRequired +
                ", mRetryStrategy=" + mRetryStrategy +
                '}';
    }

    public boolean isDataManagerRequired() {
        return mIsDataManagerRequired;
    }

    /**
     * build returns the builder's own instance, not a copy, so setters called on the builder
     * afterwards still change the built params.
     */
    public static class JobParamsBuilder {

        private static final RetryStrategy DEFAULT_RETRY_STRATEGY = RetryStrategy.EXPONENTIAL;

        private final JobParams params = new JobParams();

        public JobParamsBuilder(Job job) {
            params.mJob = job;
        }

        public JobParamsBuilder setDelayInSeconds(int delayInSeconds) {
            params.mDelayInSeconds = delayInSeconds;
            return this;
        }

        public JobParamsBuilder setPeriodic() {
            params.mIsPeriodic = true;
            return this;
        }

        public JobParamsBuilder setUrgent() {
            params.mIsUrgent = true;
            return this;
        }

        public JobParamsBuilder setNetworkRequired() {
            params.mIsNetworkRequired = true;
            return this;
        }

        public JobParamsBuilder setDataManagerRequired() {
            params.mIsDataManagerRequired = true;
            return this;
        }

        public JobParamsBuilder setRetryStrategy(RetryStrategy retryStrategy) {
            params.mRetryStrategy = retryStrategy;
            return this;
        }

        public JobParamsBuilder persist() { params.mIsPersisted = true; return this; }

        public JobParamsBuilder setReplaceCurrent() {
            params.mShouldReplaceCurrent = true;
            return this;
        }

        public JobParams build() {
            // Only a delay left at zero is replaced. For example, setPeriodic() alone gives 300,
            // while setPeriodic().setDelayInSeconds(60) keeps 60.
            if (params.mIsPeriodic && params.mDelayInSeconds == 0) {
                params.mDelayInSeconds = 300;
            }
            if (params.mRetryStrategy == null) {
                params.mRetryStrategy = DEFAULT_RETRY_STRATEGY;
            }
            return params;
        }
    }

    /**
     * Backoff bounds in seconds; the direct intent service multiplies them by 1000. Both
     * strategies start at 30 and cap at 3600, and differ only in how that service grows the delay
     * per retry.
     */
    public enum RetryStrategy {
        LINEAR(30, 3600), EXPONENTIAL(30, 3600);

        private final int mInitialBackoff;
        private final int mMaximumBackoff;

        RetryStrategy(int initialBackoff, int maximumBackoff) {
            mInitialBackoff = initialBackoff;
            mMaximumBackoff = maximumBackoff;
        }

        public int getInitialBackoff() {
            return mInitialBackoff;
        }

        public int getMaximumBackoff() {
            return mMaximumBackoff;
        }
    }
}
