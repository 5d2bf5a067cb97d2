// Stand-in for Firebase JobDispatcher's RetryStrategy (the library is not served by Maven Central): a backoff
// policy with its initial and maximum backoff in seconds.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    static final int RETRY_POLICY_EXPONENTIAL = 1;
    static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

    private final int policy;
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    int getPolicy() {
        return policy;
    }

    int getInitialBackoffSeconds() {
        return initialBackoffSeconds;
    }

    int getMaximumBackoffSeconds() {
        return maximumBackoffSeconds;
    }
}
