/*
 * OAuth login request that sends a Yandex access token and its expiry as GET parameters, on the
 * path named by @ParamNames. The constructor wraps the token, the expiry and the app config in
 * YandexOAuthLoginParams and hands them to the base OAuth login request.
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

@ParamNames(names = {"oauth2_yandex_token"})
@LogConfig(logTag = "YandexOAuthLoginRequest", logLevel = Level.V)
public class YandexOAuthLoginRequest extends BaseOAuthLoginRequest<YandexOAuthLoginRequest.YandexOAuthLoginParams> {

    private static final Log LOG = Log.getLog(YandexOAuthLoginRequest.class);

    public YandexOAuthLoginRequest(Context context, RequestConfig requestConfig,
                                   String accessToken, long expires, AuthAppConfig appConfig) {
        super(context, requestConfig, new YandexOAuthLoginParams(appConfig, accessToken, expires));
    }

    public static class YandexOAuthLoginParams extends BaseOAuthLoginRequest.Params {

        @Param(method = HttpMethod.GET, name = "access_token")
        private final String mAccessToken;
        @Param(method = HttpMethod.GET, name = "expires")
        private final long mExpires;

        public YandexOAuthLoginParams(AuthAppConfig appConfig, String accessToken, long expires) {
            super(appConfig, "");
            mAccessToken = accessToken;
            mExpires = expires;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Parent fields are compared first, so two params that differ only in base values are
            // unequal even when their token and expiry match.
            if (!super.equals(o)) return false;

            YandexOAuthLoginParams params = (YandexOAuthLoginParams) o;

            if (mExpires != params.mExpires) return false;
            // The token comparison handles null: two null tokens count as equal.
            return mAccessToken != null ? mAccessToken.equals(params.mAccessToken) : params.mAccessToken == null;

        }

        @Override
        public int hashCode() {
            // Starts from the parent hash so that it stays consistent with equals, which also
            // checks parent fields.
            int result = super.hashCode();
            result = 31 * result + (mAccessToken != null ? mAccessToken.hashCode() : 0);
            // Folds the long into an int by XORing its high and low 32 bits; for example, expires
            // = 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32, which casts to 0.
            result = 31 * result + (int) (mExpires ^ (mExpires >>> 32));
            return result;
        }
    }
}
