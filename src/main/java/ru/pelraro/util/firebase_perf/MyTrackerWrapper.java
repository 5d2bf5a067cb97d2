/*
 * Turns a start/stop pair into one MyTracker event. On stop it takes the elapsed milliseconds from
 * the base class's recorded times and maps them to a label from the configured time ranges. It
 * sends that label as the time parameter of an event named after the given name plus a fixed
 * suffix. Start and counter increments do nothing here.
 */
package ru.pelraro.util.firebase_perf;

import android.support.annotation.NonNull;

import com.my.tracker.MyTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.TimeRanges;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MyTracker", logLevel = Level.D)
public class MyTrackerWrapper extends BaseTraceWrapper {

    private static final Log LOG = Log.getLog(MyTracker.class);

    private final String trackerName;

    private final TimeRanges timeBuckets;

    public MyTrackerWrapper(String trackerEventName, TimeRanges timeBuckets) {
        trackerName = trackerEventName + "_v2";
        this.timeBuckets = timeBuckets;
    }

    private void trackDuration(long duration) {
        // A zero duration, including one clamped up from a negative difference in onStop, sends no
        // event.
        if (duration > 0) {
            final String bucket = findBucketLabel(duration);
            Map<String, String> params = new HashMap<>();
            params.put("time", bucket);
            MyTracker.trackEvent(trackerName, params);
            LOG.d("Mytracker event = " + trackerName + " time = " + bucket + " seconds");
        }
    }

    @NonNull
    private String findBucketLabel(long duration) {
        List<TimeRanges.Range> ranges = timeBuckets.getRanges();
        // The ranges must be sorted and non-empty; the search relies on them comparing themselves
        // with the duration as a Double. A miss returns minus the insertion point minus one, so -3
        // becomes index 2. An insertion point past the end is clamped to the last range.
        int searchIndex = Collections.binarySearch((List) ranges, duration * 1.);
        if (searchIndex < 0) {
            searchIndex = Math.abs(searchIndex) - 1;
        }
        searchIndex = Math.min(ranges.size() - 1, searchIndex);
        return ranges.get(searchIndex).getLabel();
    }

    @Override
    protected void onStart() {
        // This implementation does nothing when trace starts.
    }

    @Override
    protected void onStop() {
        final long startTime = getStartTime();
        final long stopTime = getStopTime();
        final long durationInMillis = Math.max(0L, stopTime - startTime);

        trackDuration(durationInMillis);
    }

    @Override
    protected void recordIncrement(@NonNull final String name) {
        // Do nothing
    }

    @Override
    protected void recordIncrement(@NonNull final String name, long incrementBy) {
        // Do nothing
    }
}
