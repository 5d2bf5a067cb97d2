/*
 * Job that pops up the restore-auth reminder once its delay has passed. It stores when it was
 * scheduled and which flow was interrupted. When run, it measures the seconds elapsed since
 * scheduling and shows the notification only if compact mode is still on in the current
 * configuration. It then hands back a command that does nothing but report OK on the "SERIAL"
 * executor. A constant unique id and an equals that ignores the fields make all ReturnJob
 * instances interchangeable.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.push.NotificationHandler
import ru.pelraro.util.scheduling.Job

class ReturnJob(val timeScheduledMillis: Long, val returnParams: ReturnParams) : Job(TAG) {

    override fun getUniqueId(): String = TAG

    override fun createCommand(context: Context): Command<*, CommandStatus<*>> {
        // This is the time elapsed since scheduling, truncated to whole seconds, not the time left
        // until showing.
        val timeToShowSeconds = (System.currentTimeMillis() - timeScheduledMillis) / 1000
        val flowConfig = ConfigurationRepository.from(context).configuration.threadListConfig
        // The config is re-read at run time, so switching the mode off after scheduling suppresses
        // the notification, though the command still completes.
        if (flowConfig.isCompactMode) {
            NotificationHandler.from(context).showRestoreAuthFlowNotification(timeToShowSeconds, returnParams)
        }
        return ReturnCommand()
    }

    /**
     * Any two ReturnJob objects are equal whatever their params, and hashCode relies on name for
     * the same reason.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || javaClass == other?.javaClass
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    class ReturnCommand : Command<Any?, CommandStatus<*>>(null) {

        override fun onExecute(commandContext: CommandContext): CommandStatus<*> {
            return createResult(commandContext)
        }

        override fun selectCodeExecutor(selector: CommandContext): CodeExecutor {
            return selector.getSingleCommandExecutor("SERIAL")
        }

        protected fun createResult(commandContext: CommandContext): CommandStatus<*> {
            return CommandStatus.OK<Any>()
        }
    }

    companion object {
        private val TAG = "ReturnJob"

        val tag: String
            get() = TAG
    }
}
