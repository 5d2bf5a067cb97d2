/*
 * Authorization-code login built on OAuthLoginBase, which receives the client id and the AUTH_CODE
 * grant type. Params sends the code as a POST field and sets an Authorization header computed from
 * the client id and the secret.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Base64;

import java.nio.charset.Charset;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "OAuthLoginCode")
public class OAuthLoginCode extends OAuthLoginBase<OAuthLoginCode.Params> {

    private static final Log log = Log.getLog(OAuthLoginCode.class);

    protected OAuthLoginCode() {
        // Passes null for every super argument.
        super(null, null, null, null);
    }

    /**
     * The exchange of an authorization code at the token url that the request config names.
     */
    public OAuthLoginCode(Context context, RequestConfig requestConfig, Params params, String login) {
        super(context, requestConfig, params, login);
    }

    @Keep
    public static class Params extends OAuthLoginBase.Params {

        private static final String PARAM_KEY_AUTH_CODE = "code";
        private static final String PARAM_KEY_AUTHORIZATION = "Authorization";

        @Param(method = HttpMethod.POST, name = PARAM_KEY_AUTH_CODE)
        private final String mAuthCode;

        private final String mSecretId;

        /**
         * Never assigned here; defaultValue holds the name of the getAuthorization method below.
         */
        @Param(method = HttpMethod.HEADER_SET, name = PARAM_KEY_AUTHORIZATION, required = true, defaultValue = "getAuthorization")
        private String mAuthorization;

        public Params(String clientId, String secretId, String authCode) {
            super(clientId, OAuthLoginBase.GrantType.AUTH_CODE);
            mAuthCode = authCode;
            mSecretId = secretId;
        }

        /**
         * HTTP Basic credentials: "id:secret" in the default charset, Base64 encoded on one line
         * (a header value can hold no line break).
         */
        public String getAuthorization() {
            // Client id "app" with secret "s" encodes "app:s" and yields "Basic YXBwOnM=".
            return "Basic " + Base64.encodeToString((getClientId() + ":" + mSecretId).getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        }
    }
}
