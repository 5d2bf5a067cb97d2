/*
 * Creates SessionApi objects that refresh an external token, one per MailAuthorizationApiType,
 * either by direct method or through the visitor callbacks. Every variant is the same
 * RefreshTokenProvider class and differs only by the type passed in, which fixes the token key and
 * the reported API name. Each call returns a new provider sharing this factory's ApiConfig and
 * ServerConfig.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.SessionApi;

public class AuthorizationFactory implements MailAuthorizationApiType.Visitor {
    private final ApiConfig config;
    private final ServerConfig connection;

    @Override
    public Object visitLegacyMpop() {
        return legacyMpopAuth();
    }

    @Override
    public Object visitTornadoMpop() {
        return tornadoMpopAuth();
    }

    @Override
    public Object visitTornado() {
        return tornadoAuth();
    }

    @Override
    public Object visitLegacy() {
        return legacyAuth();
    }

    public AuthorizationFactory(ApiConfig config, ServerConfig connection) {
        this.config = config;
        this.connection = connection;
    }

    public SessionApi legacyAuth() {
        return new RefreshTokenProvider(config, connection, MailAuthorizationApiType.LEGACY);
    }

    public SessionApi tornadoAuth() {
        return new RefreshTokenProvider(config, connection, MailAuthorizationApiType.TORNADO);
    }

    public SessionApi tornadoMpopAuth() {
        return new RefreshTokenProvider(config, connection, MailAuthorizationApiType.TORNADO_MPOP);
    }

    public SessionApi legacyMpopAuth() {
        return new RefreshTokenProvider(config, connection, MailAuthorizationApiType.LEGACY_MPOP);
    }

    public static class RefreshTokenProvider implements SessionApi {
        private final ApiConfig config;
        private final ServerConfig provider;
        private final String token;
        private final String tokenType;

        /**
         * Private, so only the enclosing factory creates providers. The type is resolved once
         * through the DefaultAuthConstants visitor into a token key string, and its name() becomes
         * the API name.
         */
        private RefreshTokenProvider(ApiConfig config, ServerConfig provider, MailAuthorizationApiType authorizationApiType) {
            this.config = config;
            this.provider = provider;
            this.token = authorizationApiType.create(new DefaultAuthConstants());
            this.tokenType = authorizationApiType.name();
        }

        @Override
        public String getApiName() {
            return tokenType;
        }

        /**
         * Each call builds a new RefreshExternalToken command whose params pair the caller's
         * noAuthInfo with the key fixed at construction.
         */
        @Override
        public Command<?, CommandStatus<?>> createCommand(Context context, String noAuthInfo) {
            RefreshExternalToken.Params params = new RefreshExternalToken.Params(noAuthInfo, token);
            return new RefreshExternalToken(context, params, config, provider);
        }
    }
}
