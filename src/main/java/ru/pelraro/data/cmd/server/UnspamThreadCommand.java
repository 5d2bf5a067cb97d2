/*
 * Unspam request for threads. BaseThreadCommand supplies the request logic with
 * ThreadPostBaseParams, while this class fixes the endpoint segments
 * api/v1/m/threads/services/unspam and selects TORNADO_MPOP authorization.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "m", "threads", "services", "unspam"})
@LogConfig(logLevel = Level.D, logTag = "UnspamThread")
public class UnspamThreadCommand extends BaseThreadCommand<ThreadPostBaseParams> {

    private final static Log log = Log.getLog(UnspamThreadCommand.class);

    public UnspamThreadCommand(Context context, ThreadPostBaseParams params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

}
