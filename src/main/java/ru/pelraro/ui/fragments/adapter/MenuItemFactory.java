package ru.pelraro.ui.fragments.adapter;

/**
 * Builds the fixed menu entries. Each given Runnable runs when its entry is chosen.
 */
public interface MenuItemFactory {

    MenuAdapter.MenuEntry createBonusItem(Runnable menu);

    MenuAdapter.MenuEntry createCloudItem(Runnable menu);

    MenuAdapter.MenuEntry createQuitItem(Runnable menu);

    MenuAdapter.MenuEntry createFeedbackItem(Runnable menu);
}
