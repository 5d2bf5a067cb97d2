/*
 * Schedules SyncCancelledTransactionsJob through the JobDispatcher found in the Locator, requiring
 * network and the data manager and retrying with the exponential strategy. It needs a
 * JobDispatcher registered before this step.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SyncCancelledTransactionsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

public class SyncJobSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        Locator.from(application).locate(JobDispatcher.class)
                .schedule(new JobParams.JobParamsBuilder(new SyncCancelledTransactionsJob())
                .setNetworkRequired()
                .setRetryStrategy(JobParams.RetryStrategy.EXPONENTIAL)
                .setDataManagerRequired()
                .build());
    }
}
