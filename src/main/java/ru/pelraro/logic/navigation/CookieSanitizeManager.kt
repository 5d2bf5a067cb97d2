/*
 * Keeps a per-account cookie set in the account's user data under safe_cookies and refreshes it
 * through a server command. fetchItems parses the stored text into MailCookie objects. postData
 * and sanitizeAsync both pass through refreshCookies to executeSanitize, which sends the stored
 * cookies and a page to GetSanitizedCookiesCommand via the RequestArbiter. The returned cookie
 * strings are joined and written back. An empty or failed result keeps the old value and may log
 * an analytics error event.
 */
package ru.pelraro.logic.navigation

import android.accounts.Account
import android.content.Context
import java.net.HttpCookie
import java.util.LinkedHashMap
import kotlin.LazyThreadSafetyMode.NONE
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.auth.Authenticator
import ru.pelraro.data.cmd.server.GetSanitizedCookiesCommand
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.serverapi.ApiStatus
import ru.pelraro.serverapi.MailCookie
import ru.pelraro.serverapi.RequestApi
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "CookieSanitizeManager", logLevel = Level.D)
class CookieSanitizeManager(val context: Context) : RequestApi {

    override fun fetchItems(login: String): List<MailCookie> {
        val cookies = arrayListOf<MailCookie>()
        val account = getAccount(login)
        // With nothing stored, an empty list is returned, so the first refresh sends no cookies.
        val userDataProperty = Authenticator.getInstance(context).getUserData(account, "safe_cookies") ?: return listOf()
        val strings = userDataProperty.split("")
        for (string in strings) {
            val parsedCookies = HttpCookie.parse(string)
            // Every cookie parsed from one string gets the HttpOnly flag if that raw string
            // contains httponly in any letter case.
            cookies += parsedCookies.map { MailCookie(it.name, it.value, it.domain, it.secure, string.contains("httponly", ignoreCase = true)) }
        }
        return cookies
    }

    override fun postData(login: String, page: String) {
        refreshCookies(login, page, false)
    }

    fun sanitizeAsync(login: String, page: String) {
        refreshCookies(login, page, true)
    }

    private fun refreshCookies(login: String, page: String, async: Boolean) {
        Log.getLog(CookieSanitizeManager::class).d("refresh cookies for $login")
        executeSanitize(login, page, async) { cookies -> storeCookies(cookies, page, login) }
    }

    private fun storeCookies(cookies: List<String>, page: String, login: String) {
        // parseCookies turns a non-OK status into an empty list, so a failed command and an empty
        // reply both keep the stored cookies and go to reportError.
        if (cookies.isEmpty()) {
            reportError()
        } else {
            saveCookies(login, cookies.joinToString(""))
        }
    }

    private fun saveCookies(login: String, cookies: String?) {
        if (cookies != null) {
            val account = getAccount(login)
            Authenticator.getInstance(context).setUserData(account, "safe_cookies", cookies)
        }
    }

    @Analytics
    private fun reportError() {
        val params = LinkedHashMap<String, String>()
        // The logger is created lazily, so it is fetched only when the event is actually logged.
        val logger by lazy(NONE) { AnalyticsLoggers.getLogger(context) }
        // The event is logged only when the context is not an AnalyticsContext, and it is sent
        // with no parameters.
        if (context !is AnalyticsContext) {
            logger.logEvent("Sanitize_Cookie_Error", params)
        }
    }


    private fun executeSanitize(login: String, page: String, async: Boolean, callback: (List<String>) -> Unit) {
        val arbiter = RequestArbiter.getInstance(context)
        val mailbox = BaseMailboxContext.fromAccount(getAccount(login), context)
        // The cookies currently stored for this login are sent along with the page.
        val command = GetSanitizedCookiesCommand(context, mailbox, page, fetchItems(login))
            .execute(arbiter)
        if (async) {
            // Cancellation and errors are ignored here, so in those cases nothing is stored and no
            // error event is logged.
            command.observe(Dispatchers.directExecutor(), object : CommandResultFuture.CommandCallback<CommandStatus<*>> {
                override fun onCancelled() {
                }

                override fun onDone(result: CommandStatus<*>?) {
                    callback(parseCookies(result))
                }

                override fun onError(e: Exception?) {
                }

            })
        } else {
            // Synchronous path: the result is read with get() and stored before postData returns.
            callback(parseCookies(command.get()))
        }
    }

    /**
     * Only an OK status is unpacked, and its data is cast to GetSanitizedCookiesCommand.Result;
     * any other status gives an empty list.
     */
    private fun parseCookies(status: Any?): List<String> {
        return if (ApiStatus.statusOK(status)) {
            ((status as CommandStatus.OK<*>).data as GetSanitizedCookiesCommand.Result).cookies

        } else {
            emptyList()
        }
    }

    /**
     * Every login maps to an Account of the same fixed type, which is used both to read and to
     * write safe_cookies.
     */
    private fun getAccount(login: String) = Account(login, "com.my.mail")

    companion object
}
