/*
 * Turns the bar-actions feature flag into per-place action menu configs, and only the
 * messages-in-thread toolbar is handled. mapBarActions first checks that any of the three lists is
 * non-empty. buildBarConfig then maps each list through mapActions, which resolves names with
 * mapAction and drops any it doesn't know.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags.BarActionsConfig
import ru.pelraro.ui.fragments.mailbox.ActionMenu

class BarActionsMapper {

    /**
     * Returns an empty map when the config is null or all three lists are empty; otherwise the
     * single toolbar key is set.
     */
    fun mapBarActions(barActionsConfig: BarActionsConfig?): Map<BarPlace, Configuration.ActionMenuConfig> {
        val result = hashMapOf<BarPlace, Configuration.ActionMenuConfig>()

        barActionsConfig?.let {
            if (hasVisibleActions(it.messagesInThread)) {
                result[BarPlace.MESSAGES_IN_THREAD_TOOLBAR] =
                    buildBarConfig(it.messagesInThread)
            }
        }

        return result
    }

    /**
     * Checks the raw names, not the mapped ones, so a list holding only unknown names such as
     * ["print"] still produces an entry whose action lists are empty.
     */
    private fun hasVisibleActions(barActions: BarActionsConfig.MessagesInThreadConfig): Boolean =
        barActions.alwaysShown.isNotEmpty()
                || barActions.ifRoom.isNotEmpty()
                || barActions.alwaysHidden.isNotEmpty()

    private fun buildBarConfig(barActions: BarActionsConfig.MessagesInThreadConfig): Configuration.ActionMenuConfig =
        Configuration.ActionMenuConfig(
            mapActions(barActions.alwaysShown),
            mapActions(barActions.ifRoom),
            mapActions(barActions.alwaysHidden)
        )

    private fun mapActions(barActionDto: List<String>): List<ActionMenu.Action> {
        val actions = mutableListOf<ActionMenu.Action>()
        for (action in barActionDto) {
            val mapped = mapAction(action)
            if (mapped != null) {
                actions.add(mapped)
            }
        }

        return actions
    }

    /**
     * Matching is exact and case-sensitive, so "Delete" returns null.
     */
    private fun mapAction(name: String): ActionMenu.Action? {
        return when (name) {
            "delete" -> PredefinedMenuAction.DELETE.action
            "archive" -> PredefinedMenuAction.ARCHIVE.action
            "flag" -> PredefinedMenuAction.FLAG.action
            "move" -> PredefinedMenuAction.MOVE.action
            "spam" -> PredefinedMenuAction.SPAM.action
            else -> null
        }
    }
}
