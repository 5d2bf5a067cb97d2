/*
 * Copies an ActionMenu model into an Android Menu: each top-level item becomes either a plain
 * entry or, when it has sub-items, a sub-menu whose own item carries the icon and action-bar
 * placement. Every entry is added with the model item's id, so selection callbacks can be matched
 * back to model items, and each visibility type is turned into a show-as-action flag.
 */
package ru.pelraro.ui.fragments

import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import ru.pelraro.ui.fragments.mailbox.ActionMenu

@SuppressLint("NewApi")
class ActionMenuPopulator {

    fun addMenuItems(actionMenu: ActionMenu, androidMenu: Menu) {
        for (item in actionMenu.items) {
            // Items without sub-items become plain entries; all others become sub-menus.
            if (item.subItems.isEmpty()) {
                addMenuItem(androidMenu, item)
            } else {
                addSubMenuItem(androidMenu, item)
            }
        }
    }

    private fun addMenuItem(menu: Menu, item: ActionMenu.Item) {
        menu.add(Menu.NONE, item.id, Menu.NONE, item.action.titleResId)
                .setIcon(item.action.iconResId)
                .setShowAsAction(item.visibilityType.toShowAsActionFlag())
    }

    private fun addSubMenuItem(menu: Menu, item: ActionMenu.Item) {
        val subMenu = menu.addSubMenu(Menu.NONE, item.id, Menu.NONE, item.action.titleResId)
        subMenu.setIcon(item.action.iconResId)
        // Removes any header so the sub-menu opens without a title row.
        subMenu.clearHeader()
        subMenu.item.setShowAsAction(item.visibilityType.toShowAsActionFlag())
        // Sub-items get a title and a show-as-action flag but no icon.
        for (subItem in item.subItems) {
            subMenu.add(Menu.NONE, subItem.id, Menu.NONE, subItem.action.titleResId)
                    .setShowAsAction(subItem.visibilityType.toShowAsActionFlag())
        }
    }

    private fun ActionMenu.VisibilityType.toShowAsActionFlag() = when (this) {
        ActionMenu.VisibilityType.ALWAYS_SHOWN -> MenuItem.SHOW_AS_ACTION_ALWAYS
        ActionMenu.VisibilityType.ALWAYS_HIDDEN -> MenuItem.SHOW_AS_ACTION_NEVER
        ActionMenu.VisibilityType.IF_ROOM -> MenuItem.SHOW_AS_ACTION_IF_ROOM
    }

}
