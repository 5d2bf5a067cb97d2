/*
 * Counts how often a plate has been shown and decides whether it may be shown again, keeping the
 * count in default SharedPreferences. The constructor reads the app launch count and the stored
 * show count, then asks the subclass for a PlateStore under the same name. markShown raises the
 * count, records a timestamp and the plate id, and hands the count to the store to save.
 * Subclasses decide eligibility through isLaunchCriteriaMet.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.util.ContextUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ShowCounter", logLevel = Level.D)
public abstract class PlateShowCounter {
    public static final Log LOG = Log.getLog(PlateShowCounter.class);

    private PlateStore plateStore;

    private final int showTimesLimit;
    private final boolean launchCriteriaOk;

    private int timesShown;
    private boolean shownReported;
    private boolean closed;

    private final String lastVisiblePlateKey;
    private SharedPreferences prefs;
    private final String lastModifiedKey;
    private final String lastVisiblePlateId;

    public PlateShowCounter(Context context, String name, String plateId, int launchCount, int timesToShow, String lastVisiblePlateKey) {
        int launches = ContextUtils.getLaunchCount(context);
        // A negative launchCount never qualifies; for example, launchCount 3 with 2 recorded
        // launches gives false until a third launch.
        this.launchCriteriaOk = launchCount >= 0 && launches >= launchCount;
        this.showTimesLimit = timesToShow;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String timesShownKey = name + "_times_shown";
        lastModifiedKey = name + "_last_modified";
        String closedKey = name + "_plate_closed";
        this.lastVisiblePlateKey = lastVisiblePlateKey;
        // This is the same "<name>_times_shown" key that PlateStore writes, so the count the store
        // saves is what the next counter reads.
        timesShown = prefs.getInt(timesShownKey, 0);
        closed = prefs.getBoolean(closedKey, false);
        lastVisiblePlateId = plateId;
        // This runs inside the constructor, so overrides execute before any subclass constructor
        // body and must not depend on subclass fields.
        plateStore = createPlateStore(context, name);
    }

    protected abstract PlateStore createPlateStore(Context context, String name);

    public abstract boolean isLaunchCriteriaMet();

    public void markShown() {
        timesShown++;
        shownReported = true;
        saveLastModified();
        saveLastVisiblePlate();
        // The store saves this count together with its own closed flag and app version.
        plateStore.setTimesShown(timesShown);
        plateStore.save();
    }

    private void saveLastVisiblePlate() {
        prefs.edit()
                .putString(lastVisiblePlateKey, lastVisiblePlateId)
                .apply();
    }

    private void saveLastModified() {
        prefs.edit()
                .putLong(lastModifiedKey, System.currentTimeMillis())
                .apply();
    }

    public boolean isShownReported() {
        return shownReported;
    }

    @Override
    public String toString() {
        return "ShowCounter{" +
                "mShowTimesLimit=" + showTimesLimit +
                ", mLaunchCriteriaIsOk=" + launchCriteriaOk +
                ", mTimesShown=" + timesShown +
                ", mShownReported=" + shownReported +
                ", mClosed=" + closed +
                '}';
    }

    public static class LegacyPlateShowCounter extends PlateShowCounter {

        public LegacyPlateShowCounter(Context context, String name, String plateId, int launchCount, int timesToShow) {
            // All legacy counters write the last visible plate id under one shared key, so the
            // most recently shown plate replaces the others.
            super(context, name, plateId, launchCount, timesToShow, "legacy_counter_last_visible_plate_id");
        }

        @Override
        public boolean isLaunchCriteriaMet() {
            // With a limit of 5, this is true after four shows and becomes false after the fifth
            // markShown.
            return super.launchCriteriaOk && super.timesShown < super.showTimesLimit;
        }

        @Override
        protected PlateStore createPlateStore(Context context, String name) {
            return new ResettablePlateStore(context, name);
        }
    }
}
