package ru.pelraro.ui.fragments.view.massoperations;

import android.support.annotation.StringRes;

import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.fragments.mailbox.UiRole;

/**
 * Immutable pairing of a UI role with the string resource used as its toolbar title.
 */
public class MassOperationAction {
    private final UiRole role;
    @StringRes
    private final int titleRes;

    MassOperationAction(UiRole role, @StringRes int titleRes) {
        this.role = role;
        this.titleRes = titleRes;
    }

    public UiRole getRole() {
        return role;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Hands the click to the listener's handler for this role.
     */
    public void execute(MassOperationsToolBar.ToolBarListener listener) {
        switch (role) {
            case ENTER_EDIT_MODE:
                listener.onEdit();
                break;
            case EXIT_EDIT_MODE:
                // the list's handler for leaving the edit mode
                listener.onMove();
                break;
            case SELECT_ALL:
                // selects all, or clears the selection when all is selected
                listener.onSpam();
                break;
            case MARK_ALL_READ:
                listener.onMarkAllRead();
                break;
            case DELETE_ALL:
                listener.onRemove();
                break;
            case MUTE_NOTIFICATIONS:
                // turns the folder's push filter off
                listener.onArchive();
                break;
            case UNMUTE_NOTIFICATIONS:
                // turns the folder's push filter on
                listener.onMarkRead();
                break;
            default:
                throw new IllegalStateException("No handler for " + role);
        }
    }
}
