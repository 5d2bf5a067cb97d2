/*
 * Thread pool that reports an analytics event after a LoggableCommand finishes. It also measures
 * bandwidth around commands whose class carries TrackedRequest. The base pool records timing and
 * calls shouldLog, which here matches the request name against configured patterns. It then calls
 * onLogParams, which builds the event from the request name, bucketed duration, network class,
 * device age and the command's own parameters.
 */
package ru.pelraro.arbiter;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.BucketFormatter;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.serverapi.TrackedRequest;

public class AnalyticsExecutor extends InstrumentedThreadPool {

    /**
     * Bandwidth sampler obtained once per pool; beforeExecute starts sampling and afterExecute
     * stops it.
     */
    private final com.facebook.network.connectionclass.DeviceBandwidthSampler connectionClass = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
    private final ConfigurationProvider configManager;

    public AnalyticsExecutor(Context context,
                             int corePoolSize, int maximumPoolSize, long keepAliveTime,
                             TimeUnit unit, BlockingQueue<Runnable> workQueue,
                             String namePrefix) {
        super(context, corePoolSize, maximumPoolSize, Thread.NORM_PRIORITY, keepAliveTime, unit, workQueue, namePrefix);
        // Looked up once, from the application context that the base constructor stored.
        configManager = ConfigurationProvider.getProvider(getAppContext());
    }

    @Override
    protected boolean shouldLog(String requestName) {
        // Each pattern must match the whole name, because matches is used rather than find. An
        // empty pattern list means no request is logged.
        for (Pattern pattern : configManager.getConfiguration().getSendHttpRequestAnalyticEventsFilter()) {
            if (pattern.matcher(requestName).matches()) {
                return true;
            }
        }
        return false;
    }

    @Analytics
    @Override
    protected void onLogParams(Map<String, String> messageParams) {
        // The base hook has an empty body.
        super.onLogParams(messageParams);

        Context context = getAppContext();
        // A null event name becomes "null_Event", since StringBuffer appends null as text.
        String logName = new StringBuffer()
                .append(getEventName())
                .append("_Event").toString();

        // LinkedHashMap keeps insertion order, so the fixed keys come first and the command's
        // parameters follow.
        Map<String, String> addToLog = new LinkedHashMap();
        addToLog.put("request_name", String.valueOf(getRequestName()));

        // Example: a duration of 2345 ms with scale 100 becomes "2000".
        BucketFormatter time = new BucketFormatter("100");
        addToLog.put("time", String.valueOf(time.format(getDuration())));

        // isEnabled returns false, so this flag and the two derived from it below all stay false.
        boolean isTimeEnabled = false;
        if (time.isEnabled()) {
            isTimeEnabled = true;
        }

        addToLog.put("Network class", String.valueOf(getNetworkClass()));

        boolean isNetworkClassEnabled = false;
        if (isTimeEnabled) {
            isNetworkClassEnabled = true;
        }

        addToLog.put("Device Age", String.valueOf(getDeviceAge()));

        boolean isDeviceAgeEnabled = false;
        if (isNetworkClassEnabled) {
            isDeviceAgeEnabled = true;
        }

        // Added last, so a command parameter with the same key as a fixed entry replaces that
        // entry.
        addToLog.putAll(messageParams);

        // With the flags false, the event is sent only when the application context is not an
        // AnalyticsContext.
        if (!(context instanceof AnalyticsContext) && !isDeviceAgeEnabled) {
            AnalyticsLoggers.getLogger(context).logEvent(logName, addToLog);
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableTask = ((ControllableFutureTask) r);
            boolean isTracked = hasTrackingAnnotation(controllableTask);
            if (isTracked) {
                // Sampling starts before the base hook stamps the start time.
                connectionClass.startSampling();
            }
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        if (r instanceof ControllableFutureTask) {
            ControllableFutureTask controllableTask = ((ControllableFutureTask) r);
            boolean isTracked = hasTrackingAnnotation(controllableTask);
            if (isTracked) {
                // Sampling stops before the base hook computes the duration and may log the event.
                connectionClass.stopSampling();
            }
        }
        super.afterExecute(r, t);
    }

    private boolean hasTrackingAnnotation(ControllableFutureTask<?> task) {
        // Checks the command's runtime class, not the task wrapping it.
        Annotation annotation = task.getCommand().getClass().getAnnotation(TrackedRequest.class);
        return annotation != null;
    }
}
