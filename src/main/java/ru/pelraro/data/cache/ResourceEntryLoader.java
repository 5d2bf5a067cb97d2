/*
 * Loads string entries into a MailResources store, skipping any key whose cached string is already
 * non-empty unless overwrite is set; the value returned by getStringForEntry is not used.
 */
package ru.pelraro.data.cache;

import android.text.TextUtils;

import java.util.Collection;

import ru.pelraro.logic.content.StringResEntry;

public class ResourceEntryLoader {
    private MailResources store;
    private boolean overwrite;

    public ResourceEntryLoader(MailResources store, boolean overwrite) {
        this.store = store;
        this.overwrite = overwrite;
    }

    public void loadEntries(Collection<StringResEntry> keys) {
        for (StringResEntry key : keys) {
            if (overwrite || TextUtils.isEmpty(store.getMemcachedString(key.getKey()))) {
                    store.getStringForEntry(key);
            }
        }
    }

}
