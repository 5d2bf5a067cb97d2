/*
 * Reuses TornadoBaseMoveMessage and its Params to send message ids, changing only the path given
 * in @ParamNames and the authorization type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Unsubscribes from the newsletters the messages came from: POST
 * api/v1/messages/services/unsubscribe with id (repeated).
 */
@ParamNames(names = {"api", "v1", "messages", "services", "unsubscribe"})
@LogConfig(logLevel = Level.I, logTag = "UnsubscribeMessage")
public class UnsubscribeMessageCommand extends TornadoBaseMoveMessage<UnsubscribeMessageCommand.Params> {

    public UnsubscribeMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    public static class Params extends TornadoBaseMoveMessage.Params {
        /**
         * The account and the id array go to the base Params unchanged.
         */
        public Params(MailboxContext context, String[] ids) {
            super(context, ids);
        }
    }
}
