/*
 * OAuth login request for Yahoo tokens, marked with the parameter name "oauth2_yahoo_token". Its
 * parameter object extends the base OAuth params built from the app config and token, adding the
 * config's redirect URI, which is sent as a GET parameter named redirect_uri.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = "oauth2_yahoo_token")
@LogConfig(logLevel = Level.V, logTag = "YahooOAuthLoginRequest")
public class YahooOAuthLoginRequest extends BaseOAuthLoginRequest<YahooOAuthLoginRequest.YahooParams> {

    private static final Log LOG = Log.getLog(YahooOAuthLoginRequest.class);

    public YahooOAuthLoginRequest(Context context, RequestConfig hostProvider, String token, AuthAppConfig authConfig) {
        super(context, hostProvider, new YahooParams(authConfig, token));
    }

    public static class YahooParams extends BaseOAuthLoginRequest.Params {

        /**
         * Read once from authConfig when the params object is built.
         */
        @Param(name = "redirect_uri", method = HttpMethod.GET)
        private final String mRedirectUri;

        public YahooParams(AuthAppConfig authConfig, String token) {
            super(authConfig, token);
            mRedirectUri = authConfig.getRedirectUri();
        }
    }
}
