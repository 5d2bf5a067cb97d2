/*
 * Builds the action menu for the toolbar of messages in a thread. The flag action and the move,
 * spam, archive and delete group are each added only when the configured thread view action mode
 * asks for them and markModeHide is false. Each added action is always shown and calls the
 * matching callback on the given listener.
 */
package ru.pelraro.ui.fragments.view

import ru.pelraro.logic.content.FeatureRule
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.BarPlace
import ru.pelraro.logic.content.PredefinedMenuAction
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.ActionMenu
import ru.pelraro.ui.fragments.mailbox.ActionMenuBuilder

class ToolbarMenuFactory {
    fun createActionMenu(dataManager: CommonDataManager, listener: PopupStateCallback,
                         configuration: Configuration, markModeHide: Boolean): ActionMenu {
        val builder = ActionMenuBuilder(configuration, BarPlace.MESSAGES_IN_THREAD_TOOLBAR)

        val markMode = configuration.threadViewActionMode
        with(builder) {
            // Passing markModeHide as true leaves out both groups, whatever the mode says.
            if (markMode.needShowFlagOnToolbar() && !markModeHide) {
                addAction(PredefinedMenuAction.FLAG.action, ActionMenu.VisibilityType.ALWAYS_SHOWN,
                        listener::onFlag)
            }

            if (markMode.needShowFunctionOnToolbar() && !markModeHide) {
                addAction(PredefinedMenuAction.MOVE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN,
                        listener::onMove)
                addAction(PredefinedMenuAction.SPAM.action, ActionMenu.VisibilityType.ALWAYS_SHOWN,
                        listener::onSpam)

                // Only the mail server's own (http) accounts have the archive.
                if (dataManager.isFeatureEnabled(FeatureRule.HTTP_FOLDER)) {
                    addAction(PredefinedMenuAction.ARCHIVE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN,
                            listener::onArchive)
                }

                // Delete is added last whether or not archive was, so the order is move, spam,
                // optional archive, delete.
                addAction(PredefinedMenuAction.DELETE.action, ActionMenu.VisibilityType.ALWAYS_SHOWN,
                        listener::onDelete)
            }
        }

        return builder.build()
    }
}
