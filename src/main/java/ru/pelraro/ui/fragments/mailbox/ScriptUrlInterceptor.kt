/*
 * Serves script URLs matching the given pattern by downloading them with
 * FileDownloadingCommandGroup and streaming the resulting file back.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.webkit.WebResourceResponse
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.logic.cmd.filedownload.FileDownloadingCommandGroup
import java.io.File
import java.io.FileInputStream
import java.util.regex.Pattern

class ScriptUrlInterceptor(private val urlMatcher: Pattern,
                           private val context: Context) {

    fun matchesUrl(url: String): Boolean = urlMatcher.matcher(url).matches()

    /**
     * Waits on get() for the download. A null file gives a null response; otherwise the file is
     * opened and served as JavaScript.
     */
    fun loadScript(url: String): WebResourceResponse? {
        val fileDownloadingCommand = FileDownloadingCommandGroup(context, url, "js")
        val downloadedFile = fileDownloadingCommand.execute(RequestArbiter.getInstance(context)).get() as File?
        return downloadedFile?.let { WebResourceResponse("text/javascript", "binary", FileInputStream(downloadedFile)) }
    }
}
