/*
 * Converts replacement rule entries from the app config source into RuleConfig objects, one per
 * entry, in input order and with no filtering. For each entry, toReplacementRules calls
 * toConditions to rebuild its link conditions as Condition objects from attribute, type and value.
 * It then wraps the name, attribute mapping, conditions and url in ReplacementRuleImpl, whose
 * getTarget returns the url.
 */
package ru.pelraro.config.dto

import java.util.Collections
import ru.pelraro.config.Configuration
import ru.pelraro.logic.markdown.Condition
import ru.pelraro.mailapp.AppConfigSource

internal class ReplacementRuleMapper {

    fun toReplacementRules(from: List<AppConfigSource.FeatureFlags.ReplacementRuleSource>): List<Configuration.RuleConfig> =
        ArrayList<Configuration.RuleConfig>().run {
            from.forEach {
                add(
                    ReplacementRuleImpl(
                        it.name,
                        it.attributesMapping,
                        toConditions(it.linksReplacementCondition),
                        it.url
                    )
                )
            }
            // Read-only view of the list built above; an empty input gives an empty list.
            Collections.unmodifiableList(this)
        }

    private fun toConditions(from : List<AppConfigSource.FeatureFlags.ReplacementRuleSource.LinkConditionSource>) : List<Condition> =
        from.map {
            // The order of the conditions is kept as it appears in the source.
            Condition(it.attribute, it.type, it.value)
        }

    class ReplacementRuleImpl(
        private val name: String,
        private val attrsMapping: Map<String, String>,
        private val conditions: List<Condition>,
        private val url: String
    ) : Configuration.RuleConfig {
        override fun getName(): String = name

        override fun getValues(): Map<String, String> = attrsMapping

        override fun getConditions(): List<Condition> = conditions

        override fun getTarget(): String = url
    }
}
