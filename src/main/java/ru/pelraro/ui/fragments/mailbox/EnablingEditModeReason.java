/*
 * The causes that can put the mail list into edit mode, one constant for each.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * Why the mail list entered edit mode; reported as the "Reason" of EditModeStart_Action.
 */
public enum EnablingEditModeReason {
    LONG_ITEM_CLICK,
    AVATAR_TAP,
    META_THREAD_EDIT,
    META_THREAD_SELECT_ALL
}
