/*
 * Loads subscription options from SubscriptionManager and wraps each one in a SubscriptionSummary
 * row for the view. For a clicked row, it starts a purchase by the option's SKU. The option list
 * is kept in a field because row positions refer to it, so loadSubscriptions has to run before any
 * click is handled.
 */
package ru.pelraro.ui.fragments.settings;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.logic.subscription.SubscriptionOption;
import ru.pelraro.logic.subscription.SubscriptionSummary;
import ru.pelraro.utils.Locator;

public class SubscriptionListPresenterImpl implements SubscriptionListPresenter {

    private final SubscriptionListView view;
    private final SubscriptionManager subscriptionManager;
    /**
     * Set only by loadSubscriptions and null until then, so onSubscriptionClick relies on a prior
     * load.
     */
    private List<SubscriptionOption> subscriptions;
    
    public SubscriptionListPresenterImpl(Context context, SubscriptionListView view) {
        this.view = view;
        subscriptionManager = Locator.from(context).locate(SubscriptionManager.class);
    }

    @Override
    public void loadSubscriptions() {
        subscriptions = subscriptionManager.getOptions();
        view.showSubscriptions(buildItems());
    }

    @Override
    public void onSubscriptionClick(Activity activity, int position) {
        // The position maps one-to-one onto this list, since buildItems adds one item per option
        // in order. An out-of-range position throws.
        String sku = subscriptions.get(position).getSku();
        subscriptionManager.purchase(activity, sku, new SubscriptionManager.PurchaseListener() {});
    }

    /**
     * Builds one summary row per option, keeping the list order that click positions depend on.
     */
    private List<SubscriptionItem> buildItems() {
        List<SubscriptionItem> items = new ArrayList<>();
        for (SubscriptionOption subscription : subscriptions) {
            items.add(new SubscriptionSummary(subscription));
        }
        return items;
    }

}
