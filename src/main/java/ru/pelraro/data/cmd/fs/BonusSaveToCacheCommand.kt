/*
 * Writes a given string to the bonus cache file, replacing any previous content, on the same
 * CACHE_IO single-command executor the read command uses. The file is created first when it is
 * missing, and the whole string is then written in one call.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import java.io.IOException
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusSaveToCacheCommand")
class BonusSaveToCacheCommand(private val bonusFile: File,
                              private val content: String) : Command<Unit, Any>(null) {
    @Throws(IOException::class)
    override fun onExecute(requestManager: CommandContext): CommandStatus<Unit> {
        return writeBonuses(requestManager)
    }

    override fun selectCodeExecutor(executorSelector: CommandContext): CodeExecutor
            = executorSelector.getSingleCommandExecutor("CACHE_IO")

    @Throws(IOException::class)
    protected open fun writeBonuses(executorSelector: CommandContext): CommandStatus<Unit> {
        log.d("Writing JSON content to file ${bonusFile.absolutePath}...")
        // createNewFile returns false if the file appeared in the meantime or could not be made,
        // and either case ends in ERROR without writing.
        if (!bonusFile.exists()) {
            if (!bonusFile.createNewFile()) {
                log.e("Failed to create file with bonuses!")
                return CommandStatus.ERROR()
            }
        }
        // Exceptions from writeText or createNewFile are not caught, so they leave onExecute
        // instead of becoming an ERROR status.
        bonusFile.writeText(content)
        log.d("Writing JSON has finished!")
        return CommandStatus.OK()
    }

    companion object {
        private val log = Log.getLog(BonusSaveToCacheCommand::class.java)
    }
}
