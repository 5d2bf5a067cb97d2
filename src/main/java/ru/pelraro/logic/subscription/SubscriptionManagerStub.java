/*
 * Inert SubscriptionManager: purchase does nothing and never reaches the listener, no subscription
 * is ever active, it reports itself unavailable, and getOptions returns a new empty list on each
 * call.
 */
package ru.pelraro.logic.subscription;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionManagerStub implements SubscriptionManager {

    @Override
    public void purchase(Activity context, String skuId, PurchaseListener listener) {
    }

    @Nullable
    @Override
    public SubscriptionTerm getActiveSubscription() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public List<SubscriptionOption> getOptions() {
        return new ArrayList<>();
    }
}
