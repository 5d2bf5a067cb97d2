/*
 * Adapts a SubscriptionOption to the list presenter's item type by reading its title, price and
 * period once in the constructor. The getters return those captured values.
 */
package ru.pelraro.logic.subscription;

import ru.pelraro.ui.fragments.settings.SubscriptionListPresenter;

public class SubscriptionSummary implements SubscriptionListPresenter.SubscriptionItem {

    private final String title;
    /**
     * Holds the option's price; getPrice returns it.
     */
    private final String description;
    private final SubscriptionPeriod period;

    public SubscriptionSummary(SubscriptionOption summary) {
        title = summary.getTitle();
        description = summary.getPrice();
        period = summary.getPeriod();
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
}
