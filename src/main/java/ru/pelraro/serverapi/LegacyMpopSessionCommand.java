/*
 * A session command for the legacy API that uses the mpop token, and differs from SessionCommand
 * only in the token type it asks for.
 */
package ru.pelraro.serverapi;

import android.content.Context;

/**
 * Session of the legacy API by the account's mpop token, sent as the session cookie.
 */
public class LegacyMpopSessionCommand extends SessionCommand {

    public LegacyMpopSessionCommand(Context context, ServerCommandConfig config, ServerConfig serverConfig) {
        super(context, config, serverConfig);
    }

    @Override
    protected String getTokenType() {
        // Picks the LEGACY_MPOP branch of the visitor, and the result is cast to String by create.
        return MailAuthorizationApiType.LEGACY_MPOP.create(new DefaultAuthConstants());
    }
}
