/*
 * Schedules the storage analytics job through the JobDispatcher from the Locator, replacing any
 * such job already queued; unlike the radar log upload, it asks for no network.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.analytics.storage.StorageAnalyticsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

/**
 * Schedules the job that reports the storage the app uses.
 */
class StorageAnalyticsSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        Locator.from(application).locate(JobDispatcher.class)
                .schedule(new JobParams.JobParamsBuilder(new StorageAnalyticsJob())
                .setReplaceCurrent()
                .build());
    }
}
