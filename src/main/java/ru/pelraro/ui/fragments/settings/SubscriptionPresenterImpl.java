/*
 * Decides what the subscription screen shows. loadSubscription asks SubscriptionManager for the
 * active term. A term that is present is wrapped in SubscriptionTermInfo and shown, together with
 * a flag saying whether the manager lists any options; a null term leads to showNoSubscription.
 * The click handlers only relay back to the view, which leaves navigation to the view side.
 */
package ru.pelraro.ui.fragments.settings;

import android.content.Context;

import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.logic.subscription.SubscriptionTerm;
import ru.pelraro.logic.subscription.SubscriptionTermInfo;
import ru.pelraro.utils.Locator;

public class SubscriptionPresenterImpl implements SubscriptionPresenter {

    private final SubscriptionView view;
    private final SubscriptionManager subscriptionManager;

    public SubscriptionPresenterImpl(Context context, SubscriptionView view) {
        this.view = view;
        subscriptionManager = Locator.from(context).locate(SubscriptionManager.class);
    }

    @Override
    public void loadSubscription() {
        SubscriptionTerm term = subscriptionManager.getActiveSubscription();
        if (term != null) {
            // The flag only tests whether the options list is non-empty; it does not check whether
            // the active plan is among the options.
            boolean hasAnotherSubscription = !subscriptionManager.getOptions().isEmpty();
            view.showSubscription(new SubscriptionTermInfo(term), hasAnotherSubscription);
        } else {
            view.showNoSubscription();
        }
    }

    @Override
    public void onAnotherSubscriptionClick() {
        view.onAnotherSubscription();
    }

    @Override
    public void onSubscriptionSettingsClick() {
        view.onSubscriptionSettings();
    }

}
