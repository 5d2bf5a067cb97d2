// Stand-in for Firebase JobDispatcher's JobParameters (the library is not served by Maven Central): the tag and
// extras of a started job, over the platform's parameters that Android's JobScheduler handed in.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * The library's JobParameters is an interface that also gives the tag.
 */
public class JobParameters {
    private final android.app.job.JobParameters platformParameters;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
    }

    android.app.job.JobParameters getPlatformParameters() {
        return platformParameters;
    }

    public Bundle getExtras() {
        return platformParameters.getTransientExtras();
    }
}
