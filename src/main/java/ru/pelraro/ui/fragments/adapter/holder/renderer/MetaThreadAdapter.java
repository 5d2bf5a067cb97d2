/*
 * Binds meta-thread rows. Each bind delegates drawing to the holder, highlights it when the thread
 * id is pinned in the selector, and may send a view analytics event depending on a per-folder hash
 * store. Locked binding, reset and init do nothing. The class is abstract, so a concrete subclass
 * is what gets instantiated.
 */
package ru.pelraro.ui.fragments.adapter.holder.renderer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.VisitableEntity;
import ru.pelraro.ui.fragments.adapter.holder.SelectionController;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.BaseMetaThreadHolder;
import ru.pelraro.utils.datastructures.HashStorage;

public abstract class MetaThreadAdapter extends ItemRenderer<BaseMetaThreadHolder, Object, MetaThread> {

    /**
     * Keyed by folder id and holding item hash codes; bindItem consults it to decide whether a
     * bind should be reported.
     */
    private final HashStorage<Long> folderHashes = new HashStorage<>();
    private final SelectionController<VisitableEntity<?>> selector;
    private final Context context;

    public MetaThreadAdapter(@NonNull Context context, @NonNull SelectionController<VisitableEntity<?>> selector) {
        this.selector = selector;
        this.context = context;
    }

    @Override
    public void bindItem(View convertView, BaseMetaThreadHolder holder, MetaThread item, int position) {
        holder.bind(item);
        holder.setSelected(selector.isPinned(item.getId().toString()));
        // Analytics fire only when putIfHasNotEqualHash returns true for this folder id and hash,
        // so rebinding does not report by itself.
        if (folderHashes.putIfHasNotEqualHash(item.getFolderId(), item.hashCode())) {
            sendViewAnalytics();
        }
    }

    public Context getContext() {
        return context;
    }

    @Analytics
    private void sendViewAnalytics() {
        Context context = getContext();
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // The event is logged only when the context is not an AnalyticsContext, and it carries an
        // empty data map.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MetaThread_View", data);
        }
    }

    @Override
    public void bindLocked(View convertView, BaseMetaThreadHolder holder, MetaThread item, int position) {

    }

    @Override
    public void resetHolder(BaseMetaThreadHolder holder) {
    }

    @Override
    public void initHolder(BaseMetaThreadHolder holder, View view) {
    }
}
