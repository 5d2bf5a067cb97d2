/*
 * Adapts stored network parameters to the provider interface, so a caller can get a fresh config
 * load command on demand without holding the parameters itself.
 */
package ru.pelraro.config.factory

import android.content.Context
import ru.pelraro.config.ConfigLoadCommand
import ru.pelraro.config.ConfigLoader
import ru.pelraro.mailbox.cmd.MailboxCommand

/**
 * Builds a config load command from stored network parameters; every call returns a new command
 * carrying the same outdating checkers, segments, behavior name and current version, hash and
 * segment.
 */
class ConfigLoadCommandProvider(
    private val context: Context,
    private val params: ConfigLoader.NetworkStorageParams
) : ConfigCommandProvider {
    /**
     * Every field is read from params at each call rather than captured at construction, and each
     * call wraps them in a new Params and a new command.
     */
    override fun createCommand(): MailboxCommand =
        ConfigLoadCommand(
            context,
            ConfigLoadCommand.Params(
                params.configOutdatingCheckers,
                params.segments,
                params.behaviorName,
                params.currentOmicronConfigVersion,
                params.currentOmicronConfigHash,
                params.currentOmicronSegment
            )
        )
}
