/*
 * Sets the contract between the subscription list screen and its presenter. loadSubscriptions
 * delivers SubscriptionItem rows to the view. onSubscriptionClick takes a row position, plus the
 * activity needed to launch a purchase.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;

import java.util.List;

import ru.pelraro.logic.subscription.SubscriptionPeriod;

public interface SubscriptionListPresenter {

    interface SubscriptionListView {
        void showSubscriptions(List<SubscriptionItem> subscriptions);
    }

    interface SubscriptionItem {
        String getTitle();

        String getPrice();

        SubscriptionPeriod getPeriod();
    }

    void loadSubscriptions();

    /**
     * The position refers to the list last passed to showSubscriptions.
     */
    void onSubscriptionClick(Activity activity, int position);
}
