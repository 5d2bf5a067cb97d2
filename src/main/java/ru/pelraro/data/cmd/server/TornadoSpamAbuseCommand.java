/*
 * Declares the spam-report request. ParamNames gives the segments api/v1/messages/services/spam,
 * TornadoBaseMoveMessage supplies the request behaviour, and authorization uses the TORNADO_MPOP
 * api type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "messages", "services", "spam"})
@LogConfig(logLevel = Level.I, logTag = "TornadoSpamAbuse")
public class TornadoSpamAbuseCommand extends TornadoBaseMoveMessage<TornadoBaseMoveMessage.Params> {
    public TornadoSpamAbuseCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
