/*
 * Wraps two JobDispatcher backends and keeps each job id scheduled on only one of them: every
 * schedule on one side is followed by cancelling the same id on the other side. The primaryFirst
 * flag decides which side is preferred, except that urgent jobs always go to the secondary side.
 * cancel clears the id on both sides.
 */
package ru.pelraro.util.scheduling;

import android.support.annotation.NonNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.DeviceRotationUtils;

@LogConfig(logLevel = Level.D, logTag = "JobDispatcherCompat")
public class JobDispatcherCompat implements JobDispatcher {

    private final static Log log = Log.getLog(JobDispatcherCompat.class);

    private final JobDispatcher primaryDispatcher;
    private final JobDispatcher secondaryDispatcher;
    private final boolean primaryFirst;

    public JobDispatcherCompat(JobSchedulerFactory dbResult, boolean primaryFirst) {
        primaryDispatcher = dbResult.getPrimaryDispatcher();
        // The secondary backend is chosen once here from DeviceRotationUtils.isRotationEnabled()
        // and is not checked again on later calls.
        secondaryDispatcher = chooseDispatcher(dbResult);
        this.primaryFirst = primaryFirst;
    }

    private JobDispatcher chooseDispatcher(JobSchedulerFactory dbResult) {
        if (DeviceRotationUtils.isRotationEnabled()) {
            return dbResult.getAlternativeSecondaryDispatcher();
        } else {
            return dbResult.getSecondaryDispatcher();
        }
    }

    private JobDispatcher getPreferredDispatcher() {
        return (primaryFirst ? primaryDispatcher : secondaryDispatcher);
    }

    private JobDispatcher getFallbackDispatcher() {
        return (primaryFirst ? secondaryDispatcher : primaryDispatcher);
    }

    @Override
    public void schedule(@NonNull JobParams jobParams) {
        log.d("Schedule job with parameters " + jobParams);

        // Urgent jobs ignore primaryFirst and go to the secondary side even when the primary side
        // is preferred.
        if (jobParams.isUrgent()) {
            secondaryDispatcher.schedule(jobParams);
            primaryDispatcher.cancel(jobParams.getId());
        } else {
            getPreferredDispatcher().schedule(jobParams);
            getFallbackDispatcher().cancel(jobParams.getId());
        }
    }

    @Override
    public void cancel(@NonNull String jobId) {
        log.i("Canceling job with id = " + jobId);
        getPreferredDispatcher().cancel(jobId);
        getFallbackDispatcher().cancel(jobId);
    }
}
