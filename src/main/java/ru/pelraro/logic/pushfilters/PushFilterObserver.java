/*
 * Content observer that asks the SyncController's filter sync to update the filters whenever group
 * or item push-filter content changes.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.logic.sync.SyncController;

public class PushFilterObserver extends ResourceObserver {

    private final SyncController mBuilder;

    public PushFilterObserver(SyncController builder) {
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group",
                PushFilterEntity.CONTENT_TYPE,
                PushFilterEntity.CONTENT_ITEM_TYPE);
        mBuilder = builder;
    }

    @Override
    public void onChanged() {
        // Called for any change to any of the four watched content types.
        mBuilder.getFilterSync().updateFilters(null);
    }
}
