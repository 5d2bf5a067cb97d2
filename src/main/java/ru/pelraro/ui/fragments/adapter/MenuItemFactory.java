package ru.pelraro.ui.fragments.adapter;

/**
 * Builds the fixed menu entries. Each given Runnable runs when its entry is chosen.
 */
public interface MenuItemFactory {

    MenuAdapter.MenuItem2 createBonusItem(Runnable menu);

    MenuAdapter.MenuItem2 createCloudItem(Runnable menu);

    MenuAdapter.MenuItem2 createQuitItem(Runnable menu);

    MenuAdapter.MenuItem2 createFeedbackItem(Runnable menu);
}
