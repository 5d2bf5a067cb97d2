/*
 * Declares the remove-message request. ParamNames gives the endpoint segments
 * api/v1/messages/remove, TornadoBaseMoveMessage supplies the rest of the request behaviour, and
 * authorization uses the TORNADO_MPOP api type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "messages", "remove"})
@LogConfig(logLevel = Level.I, logTag = "TornadoRemoveMessage")
public class TornadoRemoveMessageCommand extends TornadoBaseMoveMessage<TornadoBaseMoveMessage.Params> {
    public TornadoRemoveMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
