/*
 * Revokes a refresh token on the server. Unlike the other Tornado requests here, it authorizes
 * with the plain TORNADO type and builds its params with no login or timestamp. It also overrides
 * both session hooks to do nothing, so the only credential sent is the token field of Params. The
 * reply body is ignored.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Signs the account out on the server and revokes its refresh token: POST api/v1/user/logout
 * with token. Only the reply status is read.
 */
@ParamNames(names = {"api", "v1", "user", "logout"})
@LogConfig(logLevel = Level.D, logTag = "TornadoLogoutRequest")
public class TornadoLogoutRequestCommand extends PostServerRequest {

    public TornadoLogoutRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO;
    }

    /**
     * The request carries its token itself: it names no account whose session it could take (the account is
     * removed before it is sent).
     */
    @Override
    protected void prepareSession(NetworkService service) {
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) {
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return new MailCommandResult();
    }

    public static class Params extends BaseParams {

        @Param(method = HttpMethod.POST, name = "token")
        private final String token;

        public Params(String token) {
            // No login and no timestamp: the params are tied to no account.
            super(null, null);
            this.token = token;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Equality rests on the token alone, and a null token matches only null.
            return token != null ? token.equals(params.token) : params.token == null;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: a null token hashes to 0.
            return token != null ? token.hashCode() : 0;
        }
    }
}
