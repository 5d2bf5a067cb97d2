/*
 * Pairs a read in isSatisfied with a write on IMPRESSION. The write records this plate's name and
 * the clock time in the shared storage, and later checks by other plates compare against that
 * record.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.utils.TimeUtils;

/**
 * Keeps plates apart: after one plate is shown, another is allowed only a day later. The storage
 * is shared by all plates and remembers the last one shown and when.
 */
public class LastPlateRule implements PlateCondition {

    private static final String KEY_LAST_PLATE = "last_plate";
    private static final String KEY_LAST_TIME = "last_time";
    private static final long MIN_DISTANCE = TimeUnit.DAYS.toMillis(1);

    private final String plateName;
    private final PlateStorage storage;
    private final TimeUtils.Clock clock;

    public LastPlateRule(String plateName, PlateStorage storage, TimeUtils.Clock clock) {
        this.plateName = plateName;
        this.storage = storage;
        this.clock = clock;
    }

    @Override
    public boolean isSatisfied(Context context) {
        String lastPlate = storage.getString(KEY_LAST_PLATE);
        // If nothing has been shown yet, or the last plate shown was this very one, no wait
        // applies.
        if (TextUtils.isEmpty(lastPlate) || TextUtils.equals(lastPlate, plateName)) {
            return true;
        }
        // Example: another plate shown 10 hours ago gives 10 h < 24 h, so false. A missing time
        // reads as 0, which lets the plate through.
        return clock.currentTime() - storage.getLong(KEY_LAST_TIME, 0) >= MIN_DISTANCE;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        if (event == EventsAcceptor.Event.IMPRESSION) {
            storage.putString(KEY_LAST_PLATE, plateName);
            storage.putLong(KEY_LAST_TIME, clock.currentTime());
        }
    }
}
