/*
 * Creates the four menu entries, each wrapping the Runnable that runs when the entry is chosen.
 */
package ru.pelraro.ui.fragments.adapter;

public interface MenuItemFactory {

    MenuAdapter.MenuItem createBonusItem(Runnable menu);

    MenuAdapter.MenuItem createCloudItem(Runnable menu);

    MenuAdapter.MenuItem createQuitItem(Runnable menu);

    MenuAdapter.MenuItem createFeedbackItem(Runnable menu);
}
