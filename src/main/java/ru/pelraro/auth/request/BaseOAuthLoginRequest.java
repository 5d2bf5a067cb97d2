/*
 * Base for logins that use a token issued by a provider. Subclasses choose the host through the
 * RequestConfig they pass in, and the answer goes through the status handling of
 * AuthorizeRequestCommand. Params carry the client id from the app config as a GET parameter and
 * the provider's token in the POST body.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.AuthAppConfig;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.RequestConfig;

/**
 * Logs in to the mailbox of an external provider with the token that the provider's own OAuth flow
 * gave; the server answers as to any authorize request.
 */
public abstract class BaseOAuthLoginRequest<P extends BaseOAuthLoginRequest.Params> extends AuthorizeRequestCommand<P> {

    protected BaseOAuthLoginRequest(Context context, RequestConfig requestConfig, P params) {
        super(context, params, requestConfig);
    }

    public static class Params {

        /**
         * Sent as a GET parameter, unlike the token, which goes in the POST body.
         */
        @Param(method = HttpMethod.GET, name = "client_id")
        private final String mClientId;

        @Param(method = HttpMethod.POST, name = "token")
        private final String mToken;

        public Params(AuthAppConfig appConfig, String token) {
            mClientId = appConfig.getClientId();
            mToken = token;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Params compare by client id and token, with null equal to null.
            if (mClientId != null ? !mClientId.equals(params.mClientId) : params.mClientId != null) return false;
            return mToken != null ? mToken.equals(params.mToken) : params.mToken == null;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, as 31 * hash(clientId) + hash(token), so
            // equal Params hash alike.
            int result = mClientId != null ? mClientId.hashCode() : 0;
            return 31 * result + (mToken != null ? mToken.hashCode() : 0);
        }
    }
}
