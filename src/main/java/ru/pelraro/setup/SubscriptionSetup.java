/*
 * Registers a SubscriptionManagerStub under the SubscriptionManager interface, so every caller
 * locating the manager gets the stub; changing the implementation means changing createService
 * only.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.logic.subscription.SubscriptionManagerStub;

/**
 * Registers the subscription manager. No billing is available, so the stub answers: no active
 * subscription.
 */
class SubscriptionSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new SubscriptionManagerStub();
    }

    protected SubscriptionSetup() {
        super(SubscriptionManager.class);
    }
}
