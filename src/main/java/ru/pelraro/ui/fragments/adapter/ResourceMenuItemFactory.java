/*
 * Builds each menu entry from a fixed drawable and a localized string resolved through the stored
 * context. Each entry gets the default priority 0 from the three-argument MenuItem constructor.
 * Titles are read when the item is created, so an item keeps the text that was current at that
 * moment.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import com.my.mail.R;

public class ResourceMenuItemFactory implements MenuItemFactory {
    private final Context context;

    public ResourceMenuItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public MenuAdapter.MenuItem createBonusItem(Runnable menu) {
        // The bonus entry uses the discount icon and the bonus title; the other three methods
        // differ only in their icon and string.
        return new MenuAdapter.MenuItem(menu, R.drawable.ic_bonus_discounts,
                context.getString(R.string.contactlistmenu_bonus));
    }

    @Override
    public MenuAdapter.MenuItem createCloudItem(Runnable menu) {
        return new MenuAdapter.MenuItem(menu, R.drawable.ic_mail_cloud,
                context.getString(R.string.contactlistmenu_cloud));
    }

    @Override
    public MenuAdapter.MenuItem createQuitItem(Runnable menu) {
        return new MenuAdapter.MenuItem(menu, R.drawable.ic_sign_out,
                context.getString(R.string.contactlistmenu_quit));
    }

    @Override
    public MenuAdapter.MenuItem createFeedbackItem(Runnable menu) {
        return new MenuAdapter.MenuItem(menu, R.drawable.ic_accounts_feedback,
                context.getString(R.string.contactlistmenu_feedback));
    }
}
