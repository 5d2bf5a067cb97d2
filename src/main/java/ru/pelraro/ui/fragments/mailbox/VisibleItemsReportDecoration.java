/*
 * On draw passes, collects the ids of visible mail items from the RecyclerView and sends them to
 * the data manager to prefetch logins. After the first non-empty report the reported flag stops
 * any further collection.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import ru.pelraro.logic.content.impl.CommonDataManager;

public class VisibleItemsReportDecoration extends RecyclerView.ItemDecoration {

    private MailsAbstractFragment.VisibleMailIdsCollector visibleItemsFinder;
    private CommonDataManager dataManager;
    private boolean reported;

    public VisibleItemsReportDecoration(CommonDataManager dataManager) {
        this.dataManager = dataManager;
        visibleItemsFinder = new MailsAbstractFragment.VisibleMailIdsCollector();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!reported) {
            List<String> visibleItems = visibleItemsFinder.collectVisibleMailIds(parent);
            // An empty list, for example before any items are laid out, leaves reported false, so
            // the next draw tries again.
            if (!visibleItems.isEmpty()) {
                dataManager.prefetchLogins(visibleItems);
                reported = true;
            }
        }
    }
}
