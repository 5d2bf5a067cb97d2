/*
 * A concrete move to a folder: it only fixes the path, by its annotation, and the TORNADO_MPOP
 * authorization, and inherits the fields and the reply handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves messages to a folder: POST api/v1/messages/move with id (repeated) and folder.
 */
@ParamNames(names = {"api", "v1", "messages", "move"})
@LogConfig(logLevel = Level.I, logTag = "TornadoMoveMessages")
public class TornadoMoveMessagesCommand extends TornadoMoveMessage {
    public TornadoMoveMessagesCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Same authorization as the other mailbox-scoped Tornado requests.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
