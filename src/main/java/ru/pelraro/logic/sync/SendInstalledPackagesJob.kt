/*
 * Schedules InstalledPackagesCommand for the given packages under the job name
 * "SendInstalledPackages".
 */
package ru.pelraro.logic.sync

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job

class SendInstalledPackagesJob(private val packages: List<Configuration.PackageCheckerItem>) : Job("SendInstalledPackages") {

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Any two instances compare equal whatever their package lists. This matches hashCode,
        // which depends only on the fixed name.
        return this === other || other is SendInstalledPackagesJob
    }

    override fun createCommand(context: Context): Command<*, CommandStatus<*>> {
        return InstalledPackagesCommand(context, packages)
    }
}
