/*
 * Adapts a SubscriptionTerm to SubscriptionPresenter.SubscriptionInfo. The constructor copies the
 * title, price, period and duration from the term, and the getters return those copies.
 */
package ru.pelraro.logic.subscription;

import ru.pelraro.ui.fragments.settings.SubscriptionPresenter;

public class SubscriptionTermInfo implements SubscriptionPresenter.SubscriptionInfo {

    private final String title;
    private final String description;
    private final SubscriptionPeriod period;
    private final long durationMillis;

    /**
     * Values are copied once; later changes to the term do not reach this item.
     */
    public SubscriptionTermInfo(SubscriptionTerm subscriptionTerm) {
        // A null term throws NullPointerException here.
        title = subscriptionTerm.getTitle();
        // The price is stored in a field named description and returned by getPrice.
        description = subscriptionTerm.getPrice();
        period = subscriptionTerm.getPeriod();
        // Kept as the term reports it; nothing adds the current time to it.
        durationMillis = subscriptionTerm.getDurationMillis();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPrice() {
        return description;
    }

    @Override
    public SubscriptionPeriod getPeriod() {
        return period;
    }

    /**
     * Returns the term's duration, not an end timestamp.
     */
    @Override
    public long getPaidUntil() {
        return durationMillis;
    }
}
