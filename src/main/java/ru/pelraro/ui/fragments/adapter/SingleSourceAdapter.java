/*
 * Folder list adapter built from a single requested menu item, passed as a one-element list, whose
 * default maximum item count is 0.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import java.util.Collections;

public class SingleSourceAdapter extends FolderListAdapter {

    public SingleSourceAdapter(Context context, MenuAdapter.MenuItem requestedItem) {
        super(context, Collections.singletonList(requestedItem));
    }

    @Override
    protected int getDefaultMaxItems() {
        return 0;
    }
}
