/*
 * Sets the contract for the active-subscription screen. The presenter either pushes a
 * SubscriptionInfo, with a flag saying whether other options exist, or signals that there is none.
 * The two click methods are echoed back through the view's onAnotherSubscription and
 * onSubscriptionSettings.
 */
package ru.pelraro.ui.fragments.settings;

import ru.pelraro.logic.subscription.SubscriptionPeriod;

public interface SubscriptionPresenter {

    interface SubscriptionView {
        void showSubscription(SubscriptionInfo subscriptionInfo, boolean hasAnotherSubscription);

        void showNoSubscription();

        void onAnotherSubscription();

        void onSubscriptionSettings();
    }

    interface SubscriptionInfo {
        String getTitle();

        String getPrice();

        SubscriptionPeriod getPeriod();

        /**
         * A millisecond timestamp, as the fragment passes it straight to new Date(long).
         */
        long getPaidUntil();
    }

    void loadSubscription();

    void onAnotherSubscriptionClick();

    void onSubscriptionSettingsClick();
}
