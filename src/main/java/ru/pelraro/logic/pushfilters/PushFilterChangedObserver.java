/*
 * Content observer that reloads a SettingsLoader whenever any of the content types it was given
 * changes. Its two factories choose the scope: group filters only, or group filters together with
 * item filters.
 */
package ru.pelraro.logic.pushfilters;

import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.ui.fragments.settings.SettingsLoader;

public class PushFilterChangedObserver extends ResourceObserver {

    private final SettingsLoader mLoader;

    public PushFilterChangedObserver(SettingsLoader loader, String... uris) {
        super(uris);
        mLoader = loader;
    }

    @Override
    public void onChanged() {
        mLoader.reload();
    }

    /**
     * Watches only the directory and item types of the push_filter_group content. Changes to
     * single filter items do not trigger a reload.
     */
    public static PushFilterChangedObserver createGroupFiltersChangeObserver(SettingsLoader loader) {
        return new PushFilterChangedObserver(loader,
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group");
    }

    public static PushFilterChangedObserver createFiltersChangeObserver(SettingsLoader loader) {
        return new PushFilterChangedObserver(loader,
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group",
                PushFilterEntity.CONTENT_TYPE,
                PushFilterEntity.CONTENT_ITEM_TYPE);
    }
}
