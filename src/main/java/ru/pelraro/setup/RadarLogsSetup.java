/*
 * At start-up, hands the JobDispatcher from the Locator a radar log upload job that needs network
 * and replaces any such job already scheduled.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.sync.SendRadarLogsJob;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.utils.Locator;

/**
 * Schedules the upload of the stored radar logs, once network is there.
 */
class RadarLogsSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        // With replace set, repeated starts should leave a single pending upload.
        Locator.from(application).locate(JobDispatcher.class)
                .schedule(new JobParams.JobParamsBuilder(new SendRadarLogsJob())
                .setNetworkRequired()
                .setReplaceCurrent()
                .build());
    }
}
