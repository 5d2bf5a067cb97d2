/*
 * Sealed base for universal auth title and subtitle text.
 */
package ru.pelraro.ui.auth.universal

sealed class UniversalAuthText(val text: CharSequence)
