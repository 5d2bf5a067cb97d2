/*
 * Checks which configured packages are installed on the device and reports the outcome as one
 * analytics event. onExecute stores a "true" or "false" string per item name in results. It then
 * sends analytics and returns OK whatever was found.
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.utils.safeutils.PackageSafeUtils

class InstalledPackagesCommand(val context: Context, params: List<Configuration.PackageCheckerItem>): Command<List<Configuration.PackageCheckerItem>, CommandStatus<*>>(params) {
    private val results = HashMap<String, String>()

    override fun onExecute(requestArbiter: CommandContext?): CommandStatus<*> {
        return collectInstalled(requestArbiter)
    }

    override fun selectCodeExecutor(selector: CommandContext): CodeExecutor {
        return selector.getSingleCommandExecutor("");
    }

    protected fun collectInstalled(requestArbiter: CommandContext?): CommandStatus<*> {
        val packageManagerSvc = PackageSafeUtils.from(context)

        for (item in params) {
            // The flags argument 0 requests no extra package info, and a check that yields no
            // value counts as not installed.
            val check = packageManagerSvc.isPackageInstalled(item.packageName, 0)

            // Items that share a name overwrite each other, so the last one wins.
            results[item.name] = check.withDefault(false).get().toString()
        }

        sendAnalytics()

        return CommandStatus.OK<Any?>()
    }

    @Analytics
    fun sendAnalytics() {
        val context = context
        val analyticsDetails = LinkedHashMap<String, String>()
        analyticsDetails.putAll(getResults())
        // The event is logged only when the context is not an AnalyticsContext, and its details
        // are a copy of results.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("Installed_Applications_Result", analyticsDetails)
        }
    }

    fun getResults(): Map<String, String> {
        return results
    }
}
