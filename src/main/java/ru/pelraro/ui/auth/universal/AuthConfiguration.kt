/*
 * Flags for the universal auth view: keyboard opening, locking on empty input, hyperlink.
 */
package ru.pelraro.ui.auth.universal

data class AuthConfiguration(
        val isKeyboardOpen: Boolean = true,
        val isLockedWhileEmpty: Boolean = false,
        val isHyperLink: Boolean = false
)
