/*
 * Sends a legacy GET request to cgi-bin/folderlogin with LEGACY_MPOP authorization that logs out
 * of every folder at once. No folder ids are sent, only the fixed ajax and logout_all_folders
 * flags together with the email and timestamp from BaseParams. The response body is not read, and
 * parsing always returns an empty MailCommandResult.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.mailbox.cmd.MailCommandResult
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.ParamNames
import ru.pelraro.serverapi.BaseParams
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.Timestamp
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "FolderLogoutCommand")
@ParamNames(names = ["cgi-bin", "folderlogin"])
internal class FoldersLogoutLegacyCommand(context: Context, params: Params) : GetServerRequest<FoldersLogoutLegacyCommand.Params, Any>(context, params) {
    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.LEGACY_MPOP
    }

    override fun onPostExecuteRequest(response: NetworkCommand.HttpResponse): Any {
        return parseResponse(response)
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    protected fun parseResponse(resp: NetworkCommand.HttpResponse): MailCommandResult {
        return MailCommandResult()
    }

    /**
     * Only the base email and timestamp vary, since both extra parameters are constants.
     */
    class Params(email: String?, timestamp: Timestamp?) : BaseParams(email, timestamp) {
        companion object {
            /**
             * Both constants are sent as GET parameters with value "1" on every request.
             */
            @Param(method = HttpMethod.GET, name = "ajax")
            private val AJAX: String = "1"

            @Param(method = HttpMethod.GET, name = "logout_all_folders")
            private val LOGOUT_ALL: String = "1"
        }
    }
}
