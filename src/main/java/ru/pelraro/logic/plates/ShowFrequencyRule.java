/*
 * Keeps impression times in one static deque, oldest first. onEvent appends to it on IMPRESSION
 * and isSatisfied reads it, both under the deque's lock. Times are wall-clock milliseconds, so
 * every instance judges against the same history whatever its own limits.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

import ru.pelraro.config.ConfigurationStorage;
import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Limits how often plates appear in this process: at least minTimeDistance milliseconds apart and
 * at most maxAppearCount impressions within checkAppearCountInterval seconds. The impressions are
 * shared by all rules, as the limit is for plates in general.
 */
public class ShowFrequencyRule implements PlateCondition {

    private static final Deque<Long> IMPRESSIONS = new ArrayDeque<>();

    private final int maxAppearCount;
    private final long minTimeDistance;
    private final long checkInterval;

    public ShowFrequencyRule(ConfigurationStorage storage, int maxAppearCount, long minTimeDistance,
                             int checkAppearCountInterval) {
        this.maxAppearCount = maxAppearCount;
        this.minTimeDistance = minTimeDistance;
        this.checkInterval = checkAppearCountInterval * 1000L;
    }

    @Override
    public boolean isSatisfied(Context context) {
        long now = System.currentTimeMillis();
        synchronized (IMPRESSIONS) {
            Long last = IMPRESSIONS.peekLast();
            // The gap to the newest impression is checked first. For example, minTimeDistance
            // 60000 with a plate shown 30 s ago gives false.
            if (last != null && now - last < minTimeDistance) {
                return false;
            }
            int count = 0;
            for (long time : IMPRESSIONS) {
                if (now - time < checkInterval) {
                    count++;
                }
            }
            // Example: max 3 and interval 3600 s, with impressions 10 minutes, 30 minutes and 2
            // hours ago, counts 2, so true. A max of zero or less is never satisfied.
            return count < maxAppearCount;
        }
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        if (event != EventsAcceptor.Event.IMPRESSION) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (IMPRESSIONS) {
            // the same impression reaches every plate's rule; count it once
            Long last = IMPRESSIONS.peekLast();
            // An impression within one second of the previous one is treated as that same one.
            if (last == null || now - last > 1000) {
                IMPRESSIONS.addLast(now);
            }
            // Caps the history at four times the count limit, dropping the oldest first, e.g. 12
            // entries for a max of 3.
            while (IMPRESSIONS.size() > Math.max(maxAppearCount, 1) * 4) {
                IMPRESSIONS.removeFirst();
            }
        }
    }
}
