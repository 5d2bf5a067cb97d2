/*
 * Title kind of the sealed UniversalAuthText, carrying only its text.
 */
package ru.pelraro.ui.auth.universal

class AuthTitleText(text: CharSequence) : UniversalAuthText(text)
