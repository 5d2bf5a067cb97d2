/*
 * Hands ServiceSetup the NetworkStateTracker key together with a tracker built on the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.network_state.NetworkStateTracker;

/**
 * Registers the tracker that follows connectivity broadcasts.
 */
class NetworkStateSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new NetworkStateTracker(application);
    }

    protected NetworkStateSetup() {
        super(NetworkStateTracker.class);
    }
}
