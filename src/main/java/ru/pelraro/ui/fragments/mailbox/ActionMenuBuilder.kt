/*
 * Builds an ActionMenu from actions registered with addAction. build looks up a layout for the bar
 * place in the configuration. If one exists, its primary, secondary and overflow lists pick which
 * registered actions appear, in what order, and set them always shown, shown if room, or always
 * hidden. Otherwise every registered action appears in registration order with its own visibility.
 */
package ru.pelraro.ui.fragments.mailbox

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace

class ActionMenuBuilder(private val configuration: Configuration, private val barPlace: BarPlace) {

    private val supportedItems = mutableListOf<SupportedItem>()

    /**
     * Returns the builder so registrations can be chained before build; each registered action
     * starts with no sub-items.
     */
    fun addAction(action: ActionMenu.Action, visibilityType: ActionMenu.VisibilityType, callback: () -> Unit): ActionMenuBuilder {
        supportedItems += SupportedItem(action, emptyList(), visibilityType, callback)
        return this
    }

    fun build(): ActionMenu {
        val actionMenuConfig = configuration.plateBarMap[barPlace]
        val items = if (actionMenuConfig != null) {
            buildFromOrder(actionMenuConfig)
        } else {
            buildDefaultItems()
        }
        return ActionMenu(items)
    }

    private fun buildFromOrder(order: Configuration.ActionMenuConfig): List<ActionMenu.Item> {
        return ArrayList<ActionMenu.Item>().apply {
            // Each call returns the last counter value, so the next group continues numbering
            // where the previous one stopped.
            var id = appendItems(order.primaryActions, ActionMenu.VisibilityType.ALWAYS_SHOWN, this, 0)
            id = appendItems(order.secondaryActions, ActionMenu.VisibilityType.IF_ROOM, this, id)
            appendItems(order.overflowActions, ActionMenu.VisibilityType.ALWAYS_HIDDEN, this, id)
        }
    }

    private fun appendItems(actions: List<ActionMenu.Action>, visibilityType: ActionMenu.VisibilityType, resultList: MutableList<ActionMenu.Item>, parameterId: Int): Int {
        var index = parameterId
        // A configured action with no registered match is skipped without advancing the counter; a
        // registered action missing from the configuration never appears.
        actions.forEach { action -> withItem(action.name) { supportedItem ->
            index++
            resultList += index.createMenuItem(supportedItem, visibilityType)
        } }
        return index
    }

    private fun withItem(name: String, callback: (SupportedItem) -> Unit) {
        // Matching is by action name; only the first registered entry with that name is used,
        // since the return ends the search.
        supportedItems.forEach { item ->
            if (item.action.name == name) {
                callback(item)
                return
            }
        }
    }

    private fun buildDefaultItems(): List<ActionMenu.Item> {
        val result = ArrayList<ActionMenu.Item>(supportedItems.size)
        // Indices start at 0 and createMenuItem adds 1, so the first registered action gets id 1.
        supportedItems.forEachIndexed { id, item -> result += id.createMenuItem(item, item.visibilityType) }
        return result
    }

    /**
     * The receiver is the counter value and the item id is one more. Sub-items get id*10 +
     * position + 1, so parent 3 gives sub-ids 31, 32 and so on.
     */
    private fun Int.createMenuItem(item: SupportedItem, type: ActionMenu.VisibilityType): ActionMenu.Item {
        val id = this + 1
        val subItems = ArrayList<ActionMenu.Item>(item.subItems.size)
        // Sub-item ids are derived from the parent id to keep them distinct
        item.subItems.forEachIndexed { subId, subItem ->
            subItems += ActionMenu.Item(
                    id * 10 + subId + 1,
                    subItem.action,
                    emptyList(),
                    ActionMenu.VisibilityType.ALWAYS_SHOWN,
                    subItem.callback
            )
        }
        return ActionMenu.Item(id, item.action, subItems, type, item.callback)
    }

    private data class SupportedItem(
            val action: ActionMenu.Action,
            val subItems: List<SupportedSubItem>,
            val visibilityType: ActionMenu.VisibilityType,
            val callback: () -> Unit
    )

    private data class SupportedSubItem(
            var action: ActionMenu.Action,
            var callback: () -> Unit
    )
}
