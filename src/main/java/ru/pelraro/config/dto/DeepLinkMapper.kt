/*
 * Turns deep link entries from the app config source into pattern configs, compiling each pattern
 * string into a regex once while mapping. toDeepLinks walks the entries in order and calls
 * compilePattern for each one. A syntax error is logged through the shared class logger and that
 * entry is dropped, so the result can be shorter than the input. Each remaining entry becomes a
 * MailAppDeepLinkImpl, which returns the compiled pattern, the intent action as its name and the
 * parameter mapping as its values.
 */
package ru.pelraro.config.dto

import java.util.Collections
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.AppConfigSource
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "DTOMailAppDeepLinkMapper")
internal class DeepLinkMapper {

    fun toDeepLinks(from: List<AppConfigSource.FeatureFlags.DeepLinkSource>): List<Configuration.PatternConfig> =
        ArrayList<Configuration.PatternConfig>().run {

            // Links whose pattern fails to compile are skipped
            from.forEach { deepLink ->
                compilePattern(deepLink.pattern)?.let { compiledPattern ->
                    add(MailAppDeepLinkImpl(compiledPattern, deepLink.intentAction, deepLink.paramsMapping))
                }
            }

            // Returns a read-only view of the list built above; no other reference to that list
            // leaves this method, so callers cannot change it. An empty input gives an empty list.
            Collections.unmodifiableList(this)
        }

    private fun compilePattern(pattern: String): Pattern? =
        try {
            Pattern.compile(pattern)
        } catch (e: PatternSyntaxException) {
            // Only PatternSyntaxException is caught here; returning null is what tells toDeepLinks
            // to skip the entry.
            LOG.e("Failed to parse URL pattern!", e)
            null
        }

    class MailAppDeepLinkImpl(
        private val pattern: Pattern,
        private val intentAction: String,
        private val paramsMapping: Map<String, String>
    ) : Configuration.PatternConfig {
        override fun getPattern() = pattern

        override fun getName() = intentAction

        override fun getValues(): Map<String, String> = paramsMapping
    }

    companion object {
        private val LOG = Log.getLog(DeepLinkMapper::class.java)
    }
}
