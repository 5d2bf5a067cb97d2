/*
 * Wraps a list of mailbox list items in a read-only view; later changes to the passed list still
 * show through it.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collections;
import java.util.List;

import ru.pelraro.ui.fragments.mailbox.ListItem;

public class ItemListHolder {

    private final List<ListItem> items;

    public ItemListHolder(List<ListItem> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public List<ListItem> getItems() {
        return items;
    }
}
