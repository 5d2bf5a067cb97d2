/*
 * Provides the /profile/has_enabled_filters variable from the account's account_has_filters
 * user-data entry, which is stored as text. A missing account, or a null or empty entry, gives the
 * string "undefined". Otherwise the text is parsed into a boolean.
 */
package ru.pelraro.logic.markdown.providers

import android.content.Context
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

class HasEnabledFiltersVariable(context: Context, private val accountManager: AccountManagerWrapper) : ContextVariableProvider("/profile/has_enabled_filters", context) {

    override fun evaluate(matcher: Matcher): Variable {
        val account = account
        return if (account != null) {
            val property = accountManager.getUserData(account, "account_has_filters")
            if (property != null && property.isNotEmpty()) {
                // parseBoolean is true only for "true" in any letter case, so other non-empty text
                // becomes false rather than "undefined".
                val hasFilters = java.lang.Boolean.parseBoolean(property)
                BooleanVariable(hasFilters)
            } else {
                StringVariable("undefined")
            }
        } else {
            StringVariable("undefined")
        }
    }

    companion object
}
