/*
 * Scheduled variant of TornadoSendRequest. Its ParamNames path ends in schedule instead of send,
 * and it is still marked as an upload. All response handling is inherited, including the send_date
 * error branch, and authorization stays TORNADO_MPOP.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.network.ParamNames;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.UploadRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "messages", "schedule"})
@UploadRequest
@LogConfig(logLevel = Level.D, logTag = "TornadoScheduleRequest")
public class TornadoScheduleRequest extends TornadoSendRequest {

    public TornadoScheduleRequest(Context context, TornadoSendParams params) {
        // Delegates with a null RequestConfig; same-package code can use the constructor below to
        // supply one.
        this(context, params, null);
    }

    TornadoScheduleRequest(Context context, TornadoSendParams params, RequestConfig requestConfig) {
        super(context, params, requestConfig);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }
}
