/*
 * Resolves a URL to a local File by chaining child commands: init queues a cache lookup, and
 * onExecuteCommand inspects each finished child's status, queuing a download only when the lookup
 * misses. cacheDir and fileName are computed once per instance and serve as both the lookup key
 * and the download target. A successful download therefore lands where the next lookup for the
 * same URL and extension will find it. The group's result is the found or downloaded File, or null
 * when the download fails.
 */
package ru.pelraro.logic.cmd.filedownload

import android.content.Context
import java.io.File
import ru.pelraro.data.cmd.fs.CheckInCacheCommand
import ru.pelraro.data.cmd.server.DownloadFileCmd
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.util.DirectoryRepository
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

// Looks the file up in the shared cache first and downloads it there on a miss.
@LogConfig(logLevel = Level.D, logTag = "FileDownloadingCommandGroup")
class FileDownloadingCommandGroup(private val context: Context, private val url: String, extension: String) : MailboxCommand() {

    companion object {
        private val log = Log.getLog(FileDownloadingCommandGroup::class.java)
    }

    private val cacheDir: File = DirectoryRepository.from(context).sharedFileCacheDir
    /**
     * The name is the URL's String.hashCode plus the extension, e.g. url "abc" with extension
     * "png" gives "96354.png"; a negative hash keeps its minus sign.
     */
    private val fileName: String = url.hashCode().toString() + "." + extension

    init {
        log.d("Trying to find file with URL \"$url\" in the cache...")
        // This runs after cacheDir and fileName are set because Kotlin initializes properties and
        // init blocks in declaration order.
        addCommand(CheckInCacheCommand(cacheDir, fileName))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> onExecuteCommand(cmd: Command<*, T>, selector: CommandContext): T? {
        // Handling runs after super has executed the child, and apply hands back the status
        // unchanged.
        return super.onExecuteCommand(cmd, selector).apply {
            when (cmd) {
                is CheckInCacheCommand -> {
                    // Any status other than OK, including null, counts as a cache miss.
                    when (this) {
                        is CommandStatus.OK<*> -> {
                            val file = data as File
                            log.d("File with name ${file.name} has been found in cache!")
                            setResult(file)
                        }
                        else -> {
                            log.d("File has not been found in cache, attempting to download it...")
                            addCommand(DownloadFileCmd(
                                    context,
                                    DownloadFileCmd.Params(File(cacheDir, fileName), url)))
                        }
                    }
                }
                is DownloadFileCmd -> {
                    when (this) {
                        is CommandStatus.OK<*> -> {
                            val file = (data as DownloadFileCmd.Result).file
                            log.d("Downloading has finished! Result: $file")
                            setResult(file)
                        }
                        else -> {
                            log.d("Downloading has failed!")
                            setResult(null)
                        }
                    }
                }
            }
        }
    }
}
