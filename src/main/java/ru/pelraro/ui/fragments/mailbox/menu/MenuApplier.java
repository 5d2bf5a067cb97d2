/*
 * Walks every item of the menu and looks its id up in the Resolution: absent ids are hidden and
 * disabled, and present ones are shown and enabled by their flag.
 */
package ru.pelraro.ui.fragments.mailbox.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the items of a menu that a Resolution names, enabled as it says, and hides the others.
 */
public class MenuApplier {

    private final Context context;

    public MenuApplier(Context context) {
        this.context = context;
    }

    public void applyResolution(Menu menu, Resolution resolution) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Boolean enabled = resolution.getItems().get(item.getItemId());
            item.setVisible(enabled != null);
            // enabled != null keeps absent ids from being unboxed.
            item.setEnabled(enabled != null && enabled);
        }
    }
}
