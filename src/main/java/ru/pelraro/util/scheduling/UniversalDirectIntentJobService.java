/*
 * Runs one serialized job per delivered intent and schedules retries with AlarmManager. The
 * service holds a wake lock for the whole run, checks the network and data manager requirements,
 * and runs the job to completion on the IntentService worker thread. It then uses the outcome to
 * schedule a retry alarm, cancel a pending alarm, or do nothing. The retry count travels inside
 * the intent, so each re-delivery knows how many attempts came before.
 */
package ru.pelraro.util.scheduling;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.background.WakeLockProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.serialization.SerializationUtils;

@LogConfig(logLevel = Level.D, logTag = "UniversalDirectIntentJobService")
public class UniversalDirectIntentJobService extends IntentService {

    private static final Log LOG = Log.getLog(UniversalDirectIntentJobService.class);

    private final WakeLockProvider executionLock = new WakeLockProvider(true, "UniversalDirectIntentJobService");

    public UniversalDirectIntentJobService() {
        super("UniversalDirectIntentJobService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        JobParams params = getJobParams(intent);
        if (params != null) {
            executeJob(intent, params);
        }
    }

    private void executeJob(Intent intent, JobParams params) {
        WakeLockProvider.WakeLockHandle wakeLock = executionLock.create(getAppContext());
        try {
            wakeLock.acquire();
            // executeWithAwaiting blocks until the job finishes, so the lock covers the whole job.
            // The finally block releases it even if the job throws.
            handleJob(intent, params);
        } finally {
            wakeLock.release();
        }
    }

    private void handleJob(Intent intent, final JobParams params) {
        // An unmet requirement is treated like a failed run, so a non-periodic job gets a retry
        // alarm instead of being dropped.
        if (!isNetworkAvailable(params)) {
            LOG.d(params.getJob() + " cannot be started because network isn't available");
            handleResult(intent, params, true);
        } else if (!isDataManagerAvailable(params)) {
            LOG.d(params.getJob() + " cannot be started because data manager isn't available");
            handleResult(intent, params, true);
        } else {
            LOG.d("Start " + params.getJob());
            runJob(intent, params);
        }
    }

    private boolean isDataManagerAvailable(JobParams params) {
        // The data manager is consulted only when the job requires it, because || short-circuits.
        return !params.isDataManagerRequired() || CommonDataManager.getInstance(getAppContext()).waitForInit();
    }

    private boolean isNetworkAvailable(JobParams params) {
        return !params.isNetworkRequired() || NetworkUtils.isNetworkAvailable(getAppContext());
    }

    private void runJob(final Intent intent, final JobParams params) {
        params.getJob().executeWithAwaiting(getAppContext(), new Job.JobCallback() {
            @Override
            public void onResult(boolean hasError) {
                LOG.d(params.getJob() + " was finished with " + (hasError ? "error" : "success") + " result");
                handleResult(intent, params, hasError);
            }
        });
    }

    private void handleResult(Intent intent, JobParams params, boolean hasError) {
        // Periodic jobs get neither a retry alarm nor an alarm cancellation here, whatever the
        // outcome.
        if (params.isPeriodic()) {
            return;
        }
        boolean repeat = params.getDelayInSeconds() > 0;

        if (hasError) {
            scheduleRetry(intent, params);
        } else if (repeat) {
            // Success on a delayed job cancels any alarm whose pending intent matches this one.
            // Success with no delay needs no action.
            cancelAlarm(intent, params);
        }
    }

    private void scheduleRetry(Intent intent, JobParams params) {
        int retryCount = intent.getIntExtra("extra_retry_count", 0);

        LOG.d(params.getJob() + " with retry count " + retryCount + " will be rescheduled");

        // The count is written into the intent before the pending intent is built, so the next
        // delivery reads the incremented value.
        intent.putExtra("extra_retry_count", retryCount + 1);

        getAlarmManager().set(AlarmManager.RTC_WAKEUP,
                computeRetryTime(params, retryCount + 1),
                createPendingIntent(intent, params));
    }

    private void cancelAlarm(Intent intent, JobParams params) {
        getAlarmManager().cancel(createPendingIntent(intent, params));
    }

    @Nullable
    public JobParams getJobParams(@Nullable Intent intent) {
        if (intent != null) {
            return (JobParams) SerializationUtils.deserialize(intent.getByteArrayExtra("EXTRA_JOB_PARAMS"));
        }
        return null;
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent createPendingIntent(Intent intent, JobParams params) {
        int pendingIntentId = params.getId().hashCode();
        // The request code is the hash of the job id, and FLAG_UPDATE_CURRENT refreshes the
        // extras. A new retry for the same job therefore replaces its earlier pending intent
        // instead of adding another.
        return PendingIntent.getService(getAppContext(), pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long computeRetryTime(JobParams params, int errorCount) {
        long retryTime;
        // Any strategy other than LINEAR, null included, takes the exponential branch. LINEAR
        // gives 30 times n seconds, so the third retry waits 90. EXPONENTIAL gives 30 times 2 to
        // the power n minus 1, so retries 1, 2 and 4 wait 30, 60 and 240, and the eighth would be
        // 3840 but is capped at 3600. The result is converted to milliseconds and added to the
        // current wall-clock time, as RTC_WAKEUP expects.
        if (params.getRetryStrategy() == JobParams.RetryStrategy.LINEAR) {
            retryTime = JobParams.RetryStrategy.LINEAR.getInitialBackoff() * (long) errorCount;
            if (retryTime > JobParams.RetryStrategy.LINEAR.getMaximumBackoff()) {
                retryTime = JobParams.RetryStrategy.LINEAR.getMaximumBackoff();
            }
        } else {
            retryTime = Math.round(JobParams.RetryStrategy.EXPONENTIAL.getInitialBackoff() * Math.pow(2, errorCount - 1));
            if (retryTime > JobParams.RetryStrategy.EXPONENTIAL.getMaximumBackoff())
                retryTime = JobParams.RetryStrategy.EXPONENTIAL.getMaximumBackoff();
        }
        retryTime *= 1000;
        return retryTime + System.currentTimeMillis();
    }

    private Context getAppContext() {
        return getApplicationContext();
    }
}
