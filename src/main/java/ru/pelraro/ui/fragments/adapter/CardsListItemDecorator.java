/*
 * Tracks how long each list item stays visible in a RecyclerView that uses a LinearLayoutManager,
 * and reports an item's id to a listener once that item has been on screen long enough. Each draw
 * pass, or an explicit refresh, reads the first and last visible positions. It narrows that range
 * to the rows visible past a percentage threshold and updates a timer for each of those items.
 * Timers, reported ids and the previous pass's ids persist between passes, so each id is reported
 * at most once per decorator.
 */
package ru.pelraro.ui.fragments.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.pelraro.ui.fragments.FolderClickListener;
import ru.pelraro.ui.fragments.mailbox.ViewTimer;
import ru.pelraro.ui.fragments.mailbox.ViewTimerFactory;
import ru.pelraro.ui.fragments.mailbox.ViewedPredicate;

public class CardsListItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Accumulated view time per local item id. The shown code never removes entries.
     */
    private final Map<Long, ViewTimer> itemVisibleTimes = new HashMap<>();
    private final Set<Long> loggedIds = new HashSet<>();
    /**
     * Ids that were in range on the previous pass; at the end of each pass this set is replaced,
     * not cleared.
     */
    private Set<Long> lastPassIds = new HashSet<>();
    private final ViewedPredicate visibilityChecker = new ViewedPredicate();
    private final ViewTimerFactory durationCalculator = new ViewTimerFactory();

    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int maxVisiblePosition;

    @Nullable
    private LinearLayoutManager layoutManager;
    @Nullable
    private FolderClickListener listener;

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Skips the pass while the adapter structure is changing.
        if (state.didStructureChange()) {
            return;
        }
        super.onDrawOver(canvas, parent, state);
        trackVisibleItems(parent);
    }

    public void refresh(RecyclerView recyclerView) {
        trackVisibleItems(recyclerView);
    }

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    /**
     * The layout manager is cached only for the duration of this pass, because the visibility
     * helpers read it. Clearing it in finally leaves it null between passes, even when tracking
     * throws.
     */
    private void trackVisibleItems(RecyclerView recyclerView) {
        try {
            layoutManager = getLinearLayoutManager(recyclerView);
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisiblePosition > maxVisiblePosition) {
                maxVisiblePosition = lastVisiblePosition;
            }
            trackViewTime(recyclerView, durationCalculator.createDefault());
        } finally {
            layoutManager = null;
        }
    }

    private LinearLayoutManager getLinearLayoutManager(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return (LinearLayoutManager) layoutManager;
        }
        throw new ClassCastException("CardsListItemDecorator should be used for recyclerView with " +
                "LinearLayoutManager only");
    }

    /**
     * The timer's frequency serves as the visibility threshold in percent. A new id gets a timer
     * that starts now. A known id adds its elapsed time, restarts its timer, and is reported once
     * the predicate says it has been viewed enough.
     */
    private void trackViewTime(RecyclerView parent, ViewTimer viewTimer) {
        final int percentsVisible = viewTimer.getFrequency();
        int firstPosition = getFirstFullyVisible(percentsVisible);
        int lastPosition = getLastFullyVisible(percentsVisible);

        Set<Long> currentPassIds = new HashSet<>();
        for (int i = firstPosition; i <= lastPosition; i++) {
            // Rows without stable ids are skipped. Ids go through
            // AbstractCompositeAdapter.getLocalItemId, and the timers are keyed on the result.
            if (parent.getAdapter().getItemId(i) != RecyclerView.NO_ID) {
                long itemId = AbstractCompositeAdapter.getLocalItemId(parent.getAdapter().getItemId(i));
                currentPassIds.add(itemId);
                if (!itemVisibleTimes.keySet().contains(itemId)) {
                    ViewTimer newViewTimer = durationCalculator.createDefault();
                    newViewTimer.setStartMillis(System.currentTimeMillis());
                    itemVisibleTimes.put(itemId, newViewTimer);
                } else {
                    ViewTimer itemViewTimer = itemVisibleTimes.get(itemId);
                    long startMillis = itemViewTimer.getStartMillis();
                    // Adds time since the last pass only if the item was in range then, and
                    // restarts, so gaps while off-screen are not counted.
                    if (lastPassIds.contains(itemId)) {
                        itemViewTimer.addViewedMillis(System.currentTimeMillis() - startMillis);
                    }
                    itemViewTimer.setStartMillis(System.currentTimeMillis());
                    // Reporting can happen only on the second or a later pass that sees the id,
                    // because the first pass only starts the timer.
                    if (listener != null && !loggedIds.contains(itemId)) {
                        if (visibilityChecker.isViewedEnough(itemViewTimer)) {
                            loggedIds.add(itemId);
                            listener.onFolderClick(itemId);
                        }
                    }
                }
            }
        }
        lastPassIds = currentPassIds;
    }

    /**
     * Drops the first visible row if too little of it shows. For example, with first=3, last=7 and
     * a threshold of 50: if row 3 shows 40 percent of row 5's width, tracking starts at row 4.
     */
    private int getFirstFullyVisible(int percentsVisible) {
        int middlePosition = getMiddlePosition();
        return isItemVisibleEnough(firstVisiblePosition, middlePosition, percentsVisible) ? firstVisiblePosition : firstVisiblePosition + 1;
    }

    private int getLastFullyVisible(int percentsVisible) {
        int middlePosition = getMiddlePosition();
        return isItemVisibleEnough(lastVisiblePosition, middlePosition, percentsVisible) ? lastVisiblePosition : lastVisiblePosition - 1;
    }

    private int getMiddlePosition() {
        return (firstVisiblePosition + lastVisiblePosition) / 2;
    }

    /**
     * Compares the row's visible width with the middle row's visible width, as a percentage; a
     * position with no view counts as not visible enough. Example: 300 px visible against a 600 px
     * middle row gives 50.
     */
    private boolean isItemVisibleEnough(int position, int middlePosition, int percentVisible) {
        View firstView = layoutManager.findViewByPosition(position);
        if (firstView == null) {
            return false;
        }

        Rect scrollBounds = new Rect();
        firstView.getLocalVisibleRect(scrollBounds);

        Rect centralRect = new Rect();
        View view = layoutManager.findViewByPosition(middlePosition);
        view.getLocalVisibleRect(centralRect);

        double wantedScrollAreaHeight = (scrollBounds.width() * 1.0) / centralRect.width() * 100;

        return wantedScrollAreaHeight >= percentVisible;
    }

}
