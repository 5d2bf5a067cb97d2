/*
 * Reads the cached bonus JSON from a fixed file and returns its whole text as the command result.
 * onExecute hands off to readBonuses, which runs on the single-command executor named CACHE_IO.
 * The save command asks for the same executor, so reads and writes of this cache go through one
 * named executor.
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

@LogConfig(logLevel = Level.D, logTag = "BonusReadFromCacheCommand")
class BonusReadFromCacheCommand(private val bonusFile: File) : Command<String, Any>(null) {

    @Throws(IOException::class)
    override fun onExecute(requestManager: CommandContext): CommandStatus<*> {
        return readBonuses(requestManager)
    }

    override fun selectCodeExecutor(executorSelector: CommandContext): CodeExecutor
            = executorSelector.getSingleCommandExecutor("CACHE_IO")

    @Throws(IOException::class)
    protected open fun readBonuses(executorSelector: CommandContext): CommandStatus<*> {
        log.d("Trying to read bonuses from file ${bonusFile.absolutePath}")
        return try {
            // An existing but empty file counts as a miss, so a zero-length write from the save
            // command reads back as ERROR rather than as an empty string.
            if (bonusFile.exists() && bonusFile.length() > 0) {
                log.d("Target file with bonuses has been found! Reading content...")
                val fileContent = bonusFile.readText()
                log.d("Reading content OK!")
                CommandStatus.OK(fileContent)
            } else {
                log.d("Target file is not found!")
                // A miss carries no cause, so a caller can tell it apart from a security failure
                // only by the null payload.
                CommandStatus.ERROR(null)
            }
        } catch (e: SecurityException) {
            log.w("Checking in cache failed!", e)
            CommandStatus.ERROR(e)
        }
    }

    companion object {
        private val log = Log.getLog(BonusReadFromCacheCommand::class.java)
    }
}
