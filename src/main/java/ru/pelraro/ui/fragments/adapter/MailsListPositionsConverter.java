/*
 * Position converter with helpers for ad entries, meaning entries of type 1. It maps an ad id,
 * which is an entry's relative position, back to its absolute index, collects the ids of ads in
 * the visible range, and picks a prefetch index from AdvertisingSettings. Until setSettings is
 * called, the prefetch index is always 0.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.AdvertisingSettings;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailsListPositionsConverter")
class MailsListPositionsConverter extends StrategyPositionConverter {
    private static final Log LOG = Log.getLog(MailsListPositionsConverter.class);
    private AdvertisingSettings settings;

    public MailsListPositionsConverter(KeyProvider<? extends ItemActionListener,
            String> source, StrategyItemFactory itemFactory) {
        super(source, itemFactory);
    }

    void setSettings(AdvertisingSettings settings) {
        this.settings = settings;
    }

    /**
     * Scans every entry and keeps the last match, so the cost grows with the list size. It returns
     * -1 when no type-1 entry has this relative position.
     */
    private int findLastAdPosition(final int position) {
        int last = -1;
        for (int i = 0; i < getCount(); i++) {
            final AdapterPositionInfo info = getItemAt(i);
            if (info.getType() == 1 && info.getRelativePosition() == position) {
                last = i;
            }
        }
        return last;
    }

    public int getPrefetchPosition(int firstVisiblePosition) {
        // Example with 20 entries and a prefetch distance of 5: first visible 3 gives 8, and first
        // visible 17 gives 22, which is clamped to 19. A distance of 0 always gives 19.
        if (hasSettings() && getCount() != 0) {
            int position = firstVisiblePosition + getSettings().getPrefetchDistance();
            if (getSettings().getPrefetchDistance() == 0 || position >= getCount()) {
                return getCount() - 1;
            }
            return position;
        }
        return 0;
    }

    public List<Integer> collectAdIds(int firstVisibleIndex, int lastVisibleIndex) {
        final List<Integer> ids = new ArrayList<>();
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            // Index -1 and indices at or past the count are skipped, so a visible range of -1 to
            // -1 yields an empty list.
            if (i != -1 && i < getCount() && getItemAt(i).getType() == 1) {
                ids.add(getItemAt(i).getRelativePosition());
            }
        }
        return ids;
    }

    private AdvertisingSettings getSettings() {
        return settings;
    }

    private boolean hasSettings() {
        return getSettings() != null;
    }

    public int getAdPosition(int id) {
        return findLastAdPosition(id);
    }

}
