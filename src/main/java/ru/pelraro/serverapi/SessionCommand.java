/*
 * Server command that applies the current session for the configured login, then reports that
 * login back to the ServerConfig.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.service.NetworkService;

public class SessionCommand extends ServerCommand {
    public SessionCommand(Context context, ServerCommandConfig config, ServerConfig serverConfig) {
        super(context, config, serverConfig);
    }

    @Override
    public void executeRequest(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // Login is read once so the same value reaches applySession and onSessionApplied; if
        // applySession throws BadSessionException, the callback is skipped.
        String login = getServerConfig().getLogin();
        applySession(service, login, getServerConfig().getNoAuthInfo());
        getServerConfig().onSessionApplied(login);
    }

    @Override
    public void appendParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
    }
}
