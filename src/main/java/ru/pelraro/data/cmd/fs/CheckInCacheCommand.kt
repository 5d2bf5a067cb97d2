/*
 * Looks up a file by name in a cache directory and, when it exists and is non-empty, returns the
 * File object itself rather than its content. The name goes to the Command constructor as the
 * command's params and is read back through getParams for the lookup and the logs. Work is routed
 * to the FILE_IO single-command executor, not the CACHE_IO one the bonus commands use.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "CheckInCacheCmd")
class CheckInCacheCommand(private val cacheDir: File, fileName: String) : Command<String, Any>(fileName) {

    override fun onExecute(requestManager: CommandContext): CommandStatus<*> {
        return checkInCache(requestManager)
    }

    override fun selectCodeExecutor(executorSelector: CommandContext): CodeExecutor
            = executorSelector.getSingleCommandExecutor("FILE_IO")

    protected open fun checkInCache(executorSelector: CommandContext): CommandStatus<*> {
        // The name is resolved relative to cacheDir; for example, cacheDir /cache and name a.png
        // give /cache/a.png.
        val fileFromCache = File(cacheDir, getParams())
        return try {
            // Zero-length files count as missing, the same rule the bonus read uses.
            if(fileFromCache.exists() && fileFromCache.length() > 0) {
                log.d("Target file with name ${getParams()} has been found!")
                CommandStatus.OK(fileFromCache)
            } else {
                log.d("Target file with name ${getParams()} not found!")
                CommandStatus.ERROR(null)
            }
        } catch (e: SecurityException) {
            log.w("Checking in cache failed!", e)
            CommandStatus.ERROR(e)
        }
    }

    companion object {
        private val log = Log.getLog(CheckInCacheCommand::class.java)
    }
}
