/*
 * Subtitle kind of the sealed UniversalAuthText, carrying only its text.
 */
package ru.pelraro.ui.auth.universal

class AuthSubtitleText(text: CharSequence) : UniversalAuthText(text)
