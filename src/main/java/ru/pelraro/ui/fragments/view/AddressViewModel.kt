/*
 * Holds one address entry's fields; equality compares all five.
 */
package ru.pelraro.ui.fragments.view

data class AddressViewModel(val email: String, val name: String, val formattedName: String,
                            val rfc822Token: String, val isMuted: Boolean)
