/*
 * Fetches bonus promo data for the mailbox's login and returns the response's "data" JSON array as
 * a string. The constructor builds BaseParams from the mailbox context. BonusHostProvider points
 * the URL at the bonus endpoint and hands user agent, platform parameters and signing to the
 * parent's provider. Replies go through a delegate that reads a "status" field from the body and a
 * processor that turns HTTP 401 into an unauthorized result, whose type depends on AuthManager.
 * Session parameters are added only when the authorization API type is TORNADO.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import java.net.HttpURLConnection
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.auth.AuthManager
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxUtils
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.NetworkCommand.HttpResponse
import ru.pelraro.network.CommandFactory
import ru.pelraro.network.NetworkCommandProcessor
import ru.pelraro.network.service.NetworkService
import ru.pelraro.network.RequestConfig
import ru.pelraro.serverapi.BaseParams
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerApiMarker
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@ServerApiMarker
@LogConfig(logTag = "BonusRequestCommand", logLevel = Level.D)
public class BonusRequestCommand
  (context: Context, mailboxContext: MailboxContext)
  : GetServerRequest<BaseParams, String>(
  context,
  BaseParams(
    MailboxUtils.getLogin(mailboxContext),
    MailboxUtils.toServerApi(mailboxContext)
  )
) {
  protected override fun getCustomDelegate(): NetworkCommand<BaseParams, String>.ResponseDelegate {
    return object : StatusDelegate() {
      /**
       * A body that parses but has no "status" yields "200", so {} gives "200" and {"status":403}
       * gives "403". A body that is not valid JSON keeps the "-1" default, because the
       * JSONException is swallowed.
       */
      protected override fun getResponseStatusImpl(body: String?): String {
        var status: String = "-1"
        try {
          status = JSONObject(body).optInt("status", 200).toString()
        } catch (e: JSONException) { }
        return status
      }

      /**
       * If the response carries a status code, that code is wrapped in ERROR_WITH_STATUS_CODE. A
       * null response or a missing code falls back to the parent delegate's error handling.
       */
      override fun onError(response: HttpResponse?): CommandStatus<*> {
        return if (response?.statusCode != null)
          CommandStatus.ERROR_WITH_STATUS_CODE(
            response.statusCode
          )
        else
          super.onError(response)
      }
    }
  }

  protected fun isNeedAuth(): Boolean = true


  override fun getLoggerParamName(): String = "bonus_offline"

  // The delegate is passed twice. The processor keeps one copy for its own 401 handling and
  // forwards the other to ServerResponseProcessor.
  protected override fun getResponseProcessor(
    response: HttpResponse?,
    factory: CommandFactory<*>?,
    customDelegate: NetworkCommand<BaseParams, String>.ResponseDelegate
  ): NetworkCommandProcessor =
    BonusResponseProcessor(customDelegate, response, response, customDelegate)

  @Throws(Exception::class)
  protected fun extractData(response: HttpResponse): String {
    // Throws if the body is not a JSON object or has no "data" array. Otherwise the array is
    // re-serialized, so {"data":[1,2]} becomes "[1,2]".
    return JSONObject(response.bodyAsString).getJSONArray(JSON_DATA_KEY).toString()
  }

  // The extracted array string becomes the command's String result.
  override fun onPostExecuteRequest(baseResponse: HttpResponse): String {
    return extractData(baseResponse)
  }

  protected override fun getHostProvider(): RequestConfig {
    val hostProvider = super.getHostProvider()
    // The parent's provider is wrapped rather than replaced, so signing and platform parameters
    // still come from it.
    return BonusHostProvider(context, hostProvider)
  }

  // Default request params are only appended for the Tornado API
  protected override fun addSessionParams(builder: Uri.Builder?) {
    if (authorizationApiType === MailAuthorizationApiType.TORNADO) {
      super.addSessionParams(builder)
    }
  }

  protected class BonusResponseProcessor
    (private val customDelegate: NetworkCommand<BaseParams, String>.ResponseDelegate, response: HttpResponse?, fromResponse: HttpResponse?, fromDelegate: NetworkCommand<BaseParams, String>.ResponseDelegate) :
    ServerResponseProcessor(fromResponse, fromDelegate) {

    override fun processHttpError(statusCode: kotlin.Int): CommandStatus<*> {
      val status: CommandStatus<*>
      if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
        val authenticatorConfig = AuthManager.getInstance()
        // The type is "token" when AuthManager is enabled and "user" otherwise; the delegate
        // decides what each one means.
        val type = if (authenticatorConfig.isEnabled) "token" else "user"
        status = customDelegate.onUnauthorized(type)
      } else {
        status = super.processHttpError(statusCode)
      }
      return status
    }
  }

  // Sends the request to the bonus service host, delegating everything else to the default provider
  protected class BonusHostProvider(private val context: Context, private val defaultHostProvider: RequestConfig) : RequestConfig {

    override fun getUrlBuilder(): Uri.Builder {
      val uri = Uri.parse("https://bonus.example/api/offline/promos.main")
      // The "bonus" host preferences may point it elsewhere, as PreferenceHostProvider's do.
      val preferences = PreferenceManager.getDefaultSharedPreferences(context)
      // Scheme and authority are read from preferences, each falling back to the parsed default on
      // its own, so a host preference alone keeps https. The path always comes from the default
      // URI.
      return Uri.Builder()
        .scheme(preferences.getString("ru.pelraro.preference_scheme_bonus", uri.scheme))
        .encodedAuthority(preferences.getString("ru.pelraro.preference_host_bonus", uri.encodedAuthority))
        .encodedPath(uri.path)
    }

    override fun getUserAgent(): String {
      return defaultHostProvider.userAgent
    }

    override fun getPlatformSpecificParams(builder: Uri.Builder?) {
      defaultHostProvider.getPlatformSpecificParams(builder)
    }

    /**
     * Signing is done entirely by the default provider on the bonus URL builder.
     */
    override fun sign(builder: Uri.Builder?, signingKeyProvider: RequestConfig.SigningKeyProvider?) {
      defaultHostProvider.sign(builder, signingKeyProvider)
    }
  }

  companion object {

    /**
     * The key of the array that extractData returns.
     */
    private const val JSON_DATA_KEY = "data"
  }
}
