/*
 * Serves images for URLs matching the given pattern by downloading them through the authorized
 * command pipeline for a login.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.DownloadFileInMemoryCmd
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.serverapi.statusOK
import java.io.InputStream
import java.util.regex.Pattern

class ImageUrlInterceptor(private val urlMatcher: Pattern,
                          private val context: Context) {

    fun matchesUrl(url : String): Boolean = urlMatcher.matcher(url).matches()

    /**
     * Blocks the calling thread on get() until the download finishes. Returns null when the URL
     * has no id query parameter or the status is not OK.
     */
    fun loadImage(url: String, login: String): WebResourceResponse? {
        val id = Uri.parse(url).getQueryParameter("id")
        id?.let {
            val params = DownloadFileInMemoryCmd.Params(login, null, it)
            val downloadFileInMemoryCmd = DownloadFileInMemoryCmd(context, params)
            // The command is wrapped for the given login and run through the shared
            // RequestArbiter.
            val downloadFileInMemoryCmdResult = AuthorizedCommandImpl.createWith(context, login, null, downloadFileInMemoryCmd)
                    .execute(RequestArbiter.getInstance(context)).get()
            if (downloadFileInMemoryCmdResult.statusOK()) {
                downloadFileInMemoryCmdResult as CommandStatus.OK<*>
                // The OK payload is read as an InputStream and served under a generic image MIME
                // type.
                val inputStream = downloadFileInMemoryCmdResult.data as InputStream
                return WebResourceResponse("image/*", "binary", inputStream)
            }
        }
        return null
    }
}
