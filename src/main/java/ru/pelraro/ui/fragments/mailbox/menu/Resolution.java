/*
 * Wraps the map from MailMenuResolver without copying it, so later changes to that map show here
 * too.
 */
package ru.pelraro.ui.fragments.mailbox.menu;

import java.util.Map;

/**
 * The menu of an opened letter as resolved for it: the ids of the items to show, each with
 * whether it is enabled.
 */
public class Resolution {

    private final Map<Integer, Boolean> items;

    public Resolution(Map<Integer, Boolean> items) {
        this.items = items;
    }

    public Map<Integer, Boolean> getItems() {
        return items;
    }

    /**
     * Counts the true flags. For example, a letter outside the archive and spam folders, with no
     * content loaded, counts 4: delete, archive, move and spam.
     */
    public int countEnabled() {
        int count = 0;
        for (Boolean enabled : items.values()) {
            if (enabled) {
                count++;
            }
        }
        return count;
    }
}
