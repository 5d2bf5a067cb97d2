/*
 * Contract for subscriptions: purchase by SKU with a listener, read the active term (null when
 * none), check availability and list the options.
 */
package ru.pelraro.logic.subscription;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.List;

public interface SubscriptionManager {

    void purchase(Activity context, String skuId, PurchaseListener listener);

    @Nullable
    SubscriptionTerm getActiveSubscription();

    boolean isAvailable();

    List<SubscriptionOption> getOptions();

    interface PurchaseListener {

    }
}
