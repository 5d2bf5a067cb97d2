/*
 * Records where the app came from. runSetup, called by the AsyncSetupStep base, reads the
 * distributor and referrer from the application context, stores both through Distributors' setters
 * and only then calls updateDistributorsInfo. setUp only defers to the base.
 */
package ru.pelraro.setup;

import android.support.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.Distributors;

class SetUpDistributors extends AsyncSetupStep {

    @Override
    public void setUp(@NonNull MailApplication application) {
        super.setUp(application);
    }

    @Override
    public void runSetup(@NonNull MailApplication application) {
        applyDistributors(application);
    }

    private void applyDistributors(MailApplication application) {
        Distributors.Distributor distributor = Distributors.getDistributor(application.getApplicationContext());
        String referrer = Distributors.getReferrer(application.getApplicationContext());
        Distributors.setDistributor(distributor);
        Distributors.setReferrer(referrer);
        Distributors.updateDistributorsInfo(application.getApplicationContext());
    }
}
