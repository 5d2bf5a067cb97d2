/*
 * Names the actions of the mail list's mass-operations toolbar, from entering edit mode to muting
 * notifications.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * What an entry of the mass-operations toolbar of the mail list does.
 */
public enum UiRole {
    ENTER_EDIT_MODE,
    EXIT_EDIT_MODE,
    SELECT_ALL,
    MARK_ALL_READ,
    DELETE_ALL,
    MUTE_NOTIFICATIONS,
    UNMUTE_NOTIFICATIONS
}
