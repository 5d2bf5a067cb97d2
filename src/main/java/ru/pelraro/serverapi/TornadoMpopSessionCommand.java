/*
 * Reuses TornadoSessionCommand's url flow unchanged and only swaps the token kind to TORNADO_MPOP
 * and the query key to "token".
 */
package ru.pelraro.serverapi;

import android.content.Context;

/**
 * Session of the Tornado API by the account's mpop token, sent in the url as "token".
 */
public class TornadoMpopSessionCommand extends TornadoSessionCommand {

    public TornadoMpopSessionCommand(Context context, ServerCommandConfig config, ServerConfig serverConfig) {
        super(context, config, serverConfig);
    }

    @Override
    protected String getTokenType() {
        // This also shapes the BadSessionException message, which names this token kind.
        return MailAuthorizationApiType.TORNADO_MPOP.create(new DefaultAuthConstants());
    }

    @Override
    protected String getTokenParamName() {
        return "token";
    }
}
