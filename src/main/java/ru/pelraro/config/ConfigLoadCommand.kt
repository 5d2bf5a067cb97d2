/*
 * Loads configuration in stages as a mailbox command. It first queues ConfigParamsCommand. When
 * that result arrives, it queues a network request for each outdated remote type (OMICRON, RB) and
 * then a disk read of the settings file. Every successful sub-result is added to one shared
 * ConfigurationBundle, which is set again as the result after each addition, so the result grows
 * as sub-commands finish. The params command must finish before anything else is queued, because
 * the requests need its parameters.
 */
package ru.pelraro.config

import android.content.Context
import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.config.dto.ProfileReference
import ru.pelraro.data.cmd.server.LoadConfigRequest
import ru.pelraro.data.cmd.server.OmicronConfigurationCommand
import ru.pelraro.data.cmd.server.OmicronParams
import ru.pelraro.data.cmd.server.RbParams
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.ApiStatus
import ru.pelraro.util.AppFileStore

class ConfigLoadCommand(private val context: Context,
                        private val params: Params) : MailboxCommand() {

    /**
     * One bundle per command instance collects entries from all sub-commands.
     */
    private val collector = ConfigurationBundle()

    init {
        // Only this command is queued at first; all others are added from onExecuteCommand once
        // its result is known.
        addCommand(ConfigParamsCommand(context, params))
    }

    override fun <R> onExecuteCommand(command: Command<*, R>, selector: CommandContext): R? {
        // The result from super is only inspected here and is returned unchanged.
        val result = super.onExecuteCommand(command, selector)
        when {
            // Both the command type and the result type must match, so a params command that
            // yields something else queues nothing.
            command is ConfigParamsCommand && result is ConfigParamsCommand.ResultParamsData -> {
                with(result) {
                    // Request every outdated remote configuration, then read the local settings
                    params.configOutdatingCheckers
                            .forEach { (type, outdatingChecker) ->
                                when (type) {
                                    // A type missing from the map gets no request, and types other
                                    // than OMICRON and RB fall into the empty branch. For example,
                                    // if OMICRON is AlwaysOutdatedChecker, an
                                    // OmicronConfigurationCommand built from omicronParams is
                                    // queued.
                                    ConfigurationType.OMICRON -> {
                                        if (outdatingChecker.isOutdated()) {
                                            addCommand(OmicronConfigurationCommand(context, omicronParams))
                                        }
                                    }
                                    ConfigurationType.RB -> {
                                        if (outdatingChecker.isOutdated()) {
                                            addCommand(LoadConfigRequest(context, rbParams))
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                    // Queued whatever the checkers returned, so the settings are read even when no
                    // remote configuration is outdated.
                    addCommand(createSettingsCommand())
                }
            }
            // A non-OK status adds no entry and leaves the current result untouched.
            command is OmicronConfigurationCommand && ApiStatus.statusOK(result) -> {
                result as CommandStatus.OK<*>
                // Both casts assume the OK payload is a ProfileReference.
                collector.addEntry(ConfigurationType.OMICRON, result.data as ProfileReference)
                // Resetting the result after each entry means it always reflects whatever has
                // arrived so far.
                setResult(collector)
            }
            command is LoadConfigRequest && ApiStatus.statusOK(result) -> {
                result as CommandStatus.OK<*>
                collector.addEntry(ConfigurationType.RB, result.data as ProfileReference)
                setResult(collector)
            }
            command is ReadConfigurationFromDiskCommand -> {
                // Reads the command's own result; a null result adds no SETTINGS entry.
                command.result?.let {
                    collector.addEntry(ConfigurationType.SETTINGS, it as ProfileReference)
                    setResult(collector)
                }
            }
        }
        return result
    }

    private fun createSettingsCommand(): Command<*, *> {
        val absolutePath =
                AppFileStore.getInstance(context).getFilePath(ConfigurationType.SETTINGS.fileName)
        return ReadConfigurationFromDiskCommand(context, absolutePath)
    }

    /**
     * Has the same fields as ConfigLoader.NetworkStorageParams.
     */
    data class Params(
            val configOutdatingCheckers: Map<ConfigurationType, ConfigOutdatingChecker>,
            val segments: List<String>, val behaviorName: String,
            val currentOmicronConfigVersion: String?,
            val currentOmicronConfigHash: String?,
            val currentOmicronSegment: String?
    )

    class ConfigParamsCommand(private val mContext: Context, params: Params)
        : Command<Params, ConfigParamsCommand.ResultParamsData>(params) {

        override fun onExecute(selector: CommandContext): ResultParamsData {
            return buildResultParams(selector)
        }

        override fun selectCodeExecutor(selector: CommandContext): CodeExecutor {
            // Runs on the single-command executor named "IPC".
            return selector.getSingleCommandExecutor("IPC")
        }

        protected fun buildResultParams(selector: CommandContext): ResultParamsData {
            // The version, hash and segment may be null and are passed on unchanged.
            val omicronParams = OmicronParams.Default.from(mContext, params.segments, params.behaviorName,
                    params.currentOmicronConfigVersion, params.currentOmicronConfigHash, params.currentOmicronSegment)
            val rbParams = RbParams.Default.fromSlot(mContext, "10457")
            return ResultParamsData(omicronParams, rbParams)
        }

        data class ResultParamsData(
                val omicronParams: OmicronParams,
                val rbParams: RbParams
        )
    }
}
