/*
 * Sends a POST to api/v1/folders/close with TORNADO_MPOP authorization to close, or log out of, a
 * chosen set of folders. The folder ids are packed into one JSON array string in the "ids" body
 * parameter. The response is not inspected: any response that reaches parsing yields an empty
 * MailCommandResult.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONArray
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.mailbox.cmd.MailCommandResult
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.ParamNames
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.PostServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.Timestamp
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "FolderLogoutCommand")
@ParamNames(names = ["api", "v1", "folders", "close"])
internal class FoldersLogoutCommand(context: Context, params: Params) : PostServerRequest<FoldersLogoutCommand.Params, Any>(context, params) {
    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.TORNADO_MPOP
    }

    override fun onPostExecuteRequest(response: NetworkCommand.HttpResponse): Any {
        return parseResponse(response)
    }

    /**
     * Ignores the response body entirely and always returns a new, empty result.
     */
    @Throws(NetworkCommand.PostExecuteException::class)
    protected fun parseResponse(resp: NetworkCommand.HttpResponse): MailCommandResult {
        return MailCommandResult()
    }

    class Params : ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "ids")
        val ids: String

        /**
         * Each folder's id is put into the array as a string, so folders with ids 5 and 7 give ids
         * = ["5","7"], and an empty iterable gives "[]". A null element fails on the !! before the
         * request is built.
         */
        constructor(folders: Iterable<MailBoxFolder?>, email: String?, timestamp: Timestamp?) : super(email, timestamp) {
            val ids = JSONArray()
            for (folder in folders) {
                val id: String = folder!!.getId().toString()
                ids.put(id)
            }
            this.ids = ids.toString()
        }
    }
}
