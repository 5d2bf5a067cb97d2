/*
 * Builds the legacy GET request that unlocks one mailbox folder with its password, under the path
 * segments cgi-bin/folderlogin and LEGACY_MPOP authorization. On success the response body is not
 * read: the result simply wraps the same AccessRule the caller passed in its Params. On an error
 * response the inner delegate writes a localized message onto that AccessRule and reports an ERROR
 * status, so the caller sees the failure on the rule object it already holds. The delegate is
 * wired in through getCustomDelegate.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import com.my.mail.R
import ru.pelraro.logic.content.AccessRule
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.ParamNames
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@ParamNames(names = ["cgi-bin", "folderlogin"])
@LogConfig(logLevel = Level.D, logTag = "FolderLoginCommandLegacyImpl")
internal class FolderLoginCommandLegacyImpl(mContext: Context, params: FolderLoginCommand.Params) : GetServerRequest<FolderLoginCommand.Params, Any>(mContext, params) {
    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.LEGACY_MPOP
    }

    /**
     * Returns a fresh FolderLoginErrorDelegate on each call, which is an inner class bound to this
     * command's params and context.
     */
    override fun getCustomDelegate(): NetworkCommand<FolderLoginCommand.Params, Any>.ResponseDelegate {
        return createDelegate()
    }

    override fun onPostExecuteRequest(response: NetworkCommand.HttpResponse): Any {
        return parseResponse(response)
    }

    /**
     * Builds the result only from the request params, so any valid response yields the folder's
     * AccessRule unchanged.
     */
    protected fun parseResponse(resp: NetworkCommand.HttpResponse): FolderLoginCommand.Result {
        return FolderLoginCommand.Result((getParams() as FolderLoginCommand.Params).getFolderLogin())
    }

    protected fun createDelegate(): NetworkCommand<FolderLoginCommand.Params, Any>.ResponseDelegate {
        return FolderLoginErrorDelegate()
    }

    /**
     * Holds the password, the folder and three fixed flags that are sent as GET query parameters.
     */
    class Params(mailboxContext: MailboxContext, folderLogin: AccessRule) : FolderLoginCommand.Params(mailboxContext) {
        @Param(defaultValue = "getPasswordEncoded", method = HttpMethod.GET, name = "password", required = true)
        private var password: String? = null

        /**
         * Each companion constant is sent with value "1" as the ajax_call, noredir and ajax query
         * parameters on every request.
         */
        companion object {
            @Param(method = HttpMethod.GET, name = "ajax_call")
            private val AJAX_CALL: String = "1"

            @Param(method = HttpMethod.GET, name = "noredir")
            private val NO_REDIR: String = "1"

            @Param(method = HttpMethod.GET, name = "ajax")
            private val AJAX: String = "1"
        }

        @Param(defaultValue = "getFolder", method = HttpMethod.GET, name = "folder", required = true)
        private val folderLogin: AccessRule = folderLogin

        /**
         * Computed once at construction from getFolderLogin(), which reads the folderLogin
         * property above; that property must stay declared first, or this line would run before it
         * is assigned.
         */
        val folder: String = getFolderLogin().getFolderId().toString()

        override fun getFolderLogin(): AccessRule {
            return folderLogin
        }
    }

    inner class FolderLoginErrorDelegate : StatusDelegate() {
        /**
         * Stores the folder-password error text on the request's AccessRule before returning
         * ERROR, so the message lives on that object rather than in the status.
         */
        override fun onError(resp: NetworkCommand.HttpResponse): CommandStatus<*> {
            (getParams() as FolderLoginCommand.Params).getFolderLogin().setErrorMessage(context.getString(R.string.mailbox_folder_password_error))
            return CommandStatus.ERROR<Any>()
        }
    }

    companion object {
        private val log: Log = Log.getLog(FolderLoginCommandLegacyImpl::class.java)
    }
}
