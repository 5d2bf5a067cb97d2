/*
 * Provides the /profile/has_custom_folders variable. When there is a current account, it reads
 * every cached folder from CommonDataManager and reports true if at least one is not a system
 * folder. Without an account, it returns the string "undefined" instead of a boolean.
 */
package ru.pelraro.logic.markdown.providers

import android.content.Context
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

class HasCustomFoldersVariable(context: Context) : ContextVariableProvider("/profile/has_custom_folders", context) {

    override fun evaluate(matcher: Matcher): Variable {
        val account = account
        return if (account != null) {
            val commonDataManager = CommonDataManager.from(context)
            val folderList = commonDataManager.caches.folderCache.all
            // An empty folder cache yields false, not "undefined".
            BooleanVariable(folderList.any { !it.isSystem})
        } else {
            StringVariable("undefined")
        }
    }

    companion object
}
