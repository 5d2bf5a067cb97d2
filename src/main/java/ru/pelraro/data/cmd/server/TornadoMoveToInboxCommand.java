/*
 * Unspams messages using only the base params, with no target folder, since the path itself names
 * the action; the path comes from the annotation, authorization is TORNADO_MPOP and the reply is
 * ignored.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Takes messages out of spam back to the inbox: POST api/v1/messages/services/unspam with id
 * (repeated), the message counterpart of the threads' services/unspam.
 */
@ParamNames(names = {"api", "v1", "messages", "services", "unspam"})
@LogConfig(logLevel = Level.I, logTag = "TornadoMoveToInbox")
public class TornadoMoveToInboxCommand extends TornadoBaseMoveMessage<TornadoBaseMoveMessage.Params> {
    // Takes TornadoBaseMoveMessage.Params, which hold just the mailbox and the message ids.
    public TornadoMoveToInboxCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
