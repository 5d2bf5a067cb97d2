/*
 * Content action builder that sends push-filter state changes to the CommonDataManager.
 */
package ru.pelraro.logic.pushfilters;

import android.content.Context;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;

public class PushFilterEditor extends ContentActionBuilder<PushFilterEditor> {

    public PushFilterEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
    }

    public void mark(PushFilter filter, boolean mark) {
        getDataManager().markFilter(filter, mark);
    }

    public void markGroup(PushFilter filter, boolean mark) {
        // A filter with a negative id is skipped and never reaches the data manager.
        if (filter.getId() >= 0) {
            getDataManager().markGroupFilter(filter, mark);
        }
    }

    public FilterAccessor getAccessor() {
        // Returns a new default accessor (empty lists, all groups off), not data read from
        // storage.
        return new FilterAccessor();
    }
}
