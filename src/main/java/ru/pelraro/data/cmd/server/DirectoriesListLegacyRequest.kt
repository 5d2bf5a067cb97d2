/*
 * Fetches the mailbox folder list and turns the JSON response into an unmodifiable list of
 * MailBoxFolder objects. onPostExecuteRequest passes the response to parseFolders, which builds
 * folders from one element of the top-level array, drops one folder id and stamps each folder with
 * the login from Params. It then runs FolderListValidator over the result. Any JSON error or
 * failed validation ends the request with PostExecuteException instead of returning a partial
 * list.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.ParamNames
import ru.pelraro.network.RequestConfig
import ru.pelraro.serverapi.BaseParams
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.Timestamp
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@ParamNames(names = arrayOf("cgi-bin", "checknew"))
@LogConfig(logLevel = Level.I, logTag = "DirectoriesListLegacyRequest")
class DirectoriesListLegacyRequest(context: Context, params: Params, requestConfig: RequestConfig?) : GetServerRequest<DirectoriesListLegacyRequest.Params, List<MailBoxFolder>>(context, params, requestConfig) {

    /**
     * The login is read once at construction, and a Params built with a null login makes the
     * constructor throw NullPointerException.
     */
    private val login: String = getParams().login!!

    /**
     * Convenience constructor that passes no RequestConfig.
     */
    constructor(context: Context, params: Params) : this(context, params, null)

    override fun onPostExecuteRequest(resp: HttpResponse): List<MailBoxFolder> {
        return parseFolders(resp)
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    protected open fun parseFolders(resp: HttpResponse): List<MailBoxFolder> {
        try {
            val rootObject = JSONArray(resp.bodyAsString)
            // Element 8 of the top-level array must itself be an array whose entries are each an
            // array describing one folder; otherwise JSONException is thrown.
            val foldersJsonArray = rootObject.getJSONArray(8)
            // Folders with a null id pass the filter and are kept.
            val fetchedFolders: MutableList<MailBoxFolder> = (0 until foldersJsonArray.length()).asSequence().map {
                MailBoxFolder(foldersJsonArray.getJSONArray(it))
            }.filter { folder ->
                // skip the folder with id 500003
                folder.id == null || folder.id != 500003L
            }.toMutableList()

            // The account name is set on every kept folder before validation runs.
            for (folder in fetchedFolders) {
                folder.accountName = login
            }

            validateFolders(fetchedFolders)

            return Collections.unmodifiableList(fetchedFolders)
        } catch (e: JSONException) {
            // JSON errors are logged and rethrown as a PostExecuteException that does not carry
            // the original cause.
            log.e("wtf???", e)
            throw PostExecuteException()
        }
    }

    /**
     * The whole list is validated at once, and on failure the validator's message goes both to the
     * log and into the thrown exception.
     */
    private fun validateFolders(folders: Collection<MailBoxFolder>) {
        val validator = FolderListValidator(folders)
        if (!validator.isValid) {
            val errorMsg: String = validator.errorMessage
            log.e(errorMsg)
            throw PostExecuteException(errorMsg)
        }
    }

    class Params(login: String?, timestamp: Timestamp) : BaseParams(login, timestamp) {

        companion object {
            @Param(name = "mobile")
            private val MOBILE = "1"

            @Param(name = "force")
            private val FORCE = "1"
        }
    }

    companion object {
        private val log = Log.getLog(DirectoriesListLegacyRequest::class.java)
    }
}
