/*
 * Checks that every condition holds for the current context. check finds a VariableProvider
 * through the Locator and asks it for each condition's variable. evaluate then applies the
 * condition's value and clause to that variable through a ClauseMatcher visitor. A missing
 * variable, a null or false match, or a VariableFormatException all count as false, and all stops
 * at the first false.
 */
package ru.pelraro.logic.markdown

import android.content.Context
import ru.pelraro.logic.markdown.providers.VariableProvider
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.logic.markdown.variable.VariableFormatException
import ru.pelraro.ui.fragments.adapter.ClauseMatcher
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "ConditionChecker", logLevel = Level.D)
class ConditionChecker(private val conditions: Iterable<Condition>) {
    fun check(context: Context) : Boolean {
        val variableProvider = Locator.from(context).locate(VariableProvider::class.java)

        // An empty conditions iterable makes all return true, so a checker with no conditions
        // passes.
        return conditions.all {
            evaluate(variableProvider.provide(it.variable), it.value, it.clause)
        }
    }

    private fun evaluate(variable: Variable?, value: String, clause: Condition.Clause): Boolean {
        var result = false
        try {
            if (variable != null) {
                val matched = variable.accept(ClauseMatcher(value, clause))

                // The visitor's result is nullable; null counts as no match, and any other result
                // is cast to Boolean.
                result = if (matched == null) false else matched as Boolean
            }
        } catch (exception: VariableFormatException) {
            log.e("Unable to resolve condition", exception)
        }

        return result
    }

    companion object {
        private val log = Log.getLog(ConditionChecker::class.java)
    }
}
