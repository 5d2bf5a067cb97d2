/*
 * Enumerates the ways edit mode can end: item clicks, completed actions, back buttons, toolbar
 * unselect and meta-thread controls.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * Why the mail list left edit mode; reported as the "Reason" of EditModeExit_Action.
 */
public enum DisablingEditModeReason {
    LAST_ITEM_CLICK,
    ACTION_PERFORMED,
    SOFT_BACK_BUTTON,
    SYSTEM_BACK_BUTTON,
    TOOLBAR_UNSELECT_ALL,
    META_THREAD_CANCEL_EDIT,
    META_THREAD_MARK_ALL_READ,
    META_THREAD_DELETE_ALL,
    META_THREAD_UNSELECT_ALL
}
