/*
 * Puts the account's token into the request url rather than a header: appendParams adds it as a
 * query param, and executeRequest only reports the login back through onSessionApplied.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.service.NetworkService;

/**
 * Session of the Tornado API by the account's OAuth access token, sent in the url as
 * "access_token".
 */
public class TornadoSessionCommand extends ServerCommand {

    public TornadoSessionCommand(Context context, ServerCommandConfig config, ServerConfig serverConfig) {
        super(context, config, serverConfig);
    }

    @Override
    protected String getTokenType() {
        return MailAuthorizationApiType.TORNADO.create(new DefaultAuthConstants());
    }

    protected String getTokenParamName() {
        return "access_token";
    }

    @Override
    public void executeRequest(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // No header is set here; appendParams has already put the token in the url.
        getServerConfig().onSessionApplied(getServerConfig().getLogin());
    }

    @Override
    public void appendParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        String login = getServerConfig().getLogin();
        // getToken throws when the login is empty or no token is stored, so nothing is appended
        // then; subclasses change only the key and the token kind.
        builder.appendQueryParameter(getTokenParamName(), getToken(login, getServerConfig().getNoAuthInfo()));
    }
}
