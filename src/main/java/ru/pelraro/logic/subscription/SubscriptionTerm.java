/*
 * Subscription option extended with a duration in milliseconds.
 */
package ru.pelraro.logic.subscription;

public class SubscriptionTerm extends SubscriptionOption {

    private long durationMillis;

    public long getDurationMillis() {
        return durationMillis;
    }
}
