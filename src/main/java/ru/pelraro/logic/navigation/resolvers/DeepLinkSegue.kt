/*
 * Turns a URL into a navigation segue when it matches a configured deep-link pattern. The first
 * config entry whose pattern matches supplies the intent action, and the intent is pinned to one
 * fixed package. The intent is returned only if some activity can handle it. Query parameters of
 * the URL are then copied into extras, renamed through the entry's parameter map. No match or no
 * handler gives null.
 */
package ru.pelraro.logic.navigation.resolvers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.navigation.Segue
import ru.pelraro.logic.navigation.segues.IntentAction
import ru.pelraro.utils.safeutils.PackageSafeUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MailAppDeepLinkSegue", logLevel = Level.D)
class DeepLinkSegue(context: Context) : ResolverBase(context) {
    companion object {
        private val log = Log.getLog(DeepLinkSegue::class.java)
    }

    override fun resolve(url: String): Segue? {
        val config = ConfigurationRepository.from(getContext()).configuration.mailAppDeepLinks

        // Entries are tried in configuration order, and matches() needs the whole URL to match, so
        // a pattern covering only a prefix never fires.
        val deepLinkConfig = config.firstOrNull { it.pattern.matcher(url).matches() }
        if (deepLinkConfig != null) {
            log.d("Deep link for original URL $url has been found!" +
                    " Pattern: ${deepLinkConfig.pattern}")
            val intent = Intent(deepLinkConfig.name).apply { `package` = "com.my.mail" }
            val handlers = queryHandlers(intent)
            // A null result from the query, the default used by queryHandlers, is handled the same
            // as an empty list.
            if (handlers.isNullOrEmpty()) {
                log.d("Handlers for $url not found!")
                return null
            }
            // Extras are built only once a handler is known. For example, ?id=5&x=1 with values
            // {id -> msg_id} yields the extra msg_id = "5", and x is dropped.
            intent.putExtras(buildExtras(url, deepLinkConfig.values))
            log.d("Deep link has been processed successfully")
            return IntentAction(intent)
        }
        return null
    }

    private fun queryHandlers(intent: Intent): List<ResolveInfo>? =
            PackageSafeUtils.from(getContext()).queryActivities(intent, PackageManager.GET_RESOLVED_FILTER)
                    .withDefault(null)
                    .execute()

    private fun buildExtras(originalUrl: String, params: Map<String, String>): Bundle = Bundle().apply {
        val uri = Uri.parse(originalUrl)
        try {
            uri.queryParameterNames.forEach { name ->
                val key = params[name] ?: run {
                    log.w("Mapping for param $name not found!")
                    // Returning to the forEach label skips only this parameter and carries on with
                    // the next one.
                    return@forEach
                }
                val value = uri.getQueryParameter(name)
                log.d("Putting extra to bundle: $key -> $value")
                putString(key, value)
            }
        } catch (e: UnsupportedOperationException) {
            log.e("Failed to parse query params!", e)
        }
    }
}
