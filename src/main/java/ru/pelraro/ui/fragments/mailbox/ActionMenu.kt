/*
 * Holds toolbar menu items, each with an action, nested sub-items, a visibility policy and a
 * callback, and dispatches a selected id to the matching callback.
 */
package ru.pelraro.ui.fragments.mailbox

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class ActionMenu(val items: List<Item>) {

    data class Item(
        val id: Int,
        val action: Action,
        val subItems: List<Item>,
        val visibilityType: VisibilityType,
        val callback: () -> Unit
    )

    enum class VisibilityType {
        ALWAYS_SHOWN,
        IF_ROOM,
        ALWAYS_HIDDEN
    }

    data class Action(val name: String, @StringRes val titleResId: Int, @DrawableRes val iconResId: Int)

    /**
     * Searches only top-level items and their direct sub-items; the first item in list order wins,
     * a top-level match takes precedence over a sub-item, and false means nothing matched.
     */
    fun invokeItem(id: Int): Boolean {
        val item = items.find { item -> item.id == id || item.subItems.any { it.id == id } }
        when (item) {
            null -> return false
            else -> {
                if (item.id == id) {
                    item.callback.invoke()
                } else {
                    item.subItems.find { it.id == id }?.callback?.invoke()
                }
                return true
            }
        }
    }
}
