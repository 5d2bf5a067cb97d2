/*
 * Sends a GET request to the "app_start" endpoint with no parameters and no session data, using
 * legacy MPOP authorization. Any response counts as success: no response content is read, and the
 * result is always an empty MailCommandResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = "app_start")
@LogConfig(logLevel = Level.I, logTag = "SendAppStartCommand")
public class AppStartRequest extends GetServerRequest {
    public AppStartRequest(Context context) {
        super(context, null);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    /**
     * The response is ignored entirely, so any reply that reaches this method yields OK.
     */
    @Override
    protected CommandStatus<?> processResponse(HttpResponse response) {
        return new CommandStatus.OK<>();
    }

    /**
     * No session parameters are added to the URL, so the request carries only what the base class
     * adds itself.
     */
    @Override
    protected void addSessionParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        // Do nothing
    }

    /**
     * False because the body is never read as text; neither processResponse nor buildResult reads
     * it.
     */
    @Override
    protected boolean isStringResponse() {
        return false;
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        //do nothing
    }

    /**
     * Always an empty result; the response argument exists only so subclasses can override with
     * real parsing.
     */
    protected MailCommandResult buildResult(HttpResponse response) throws PostExecuteException {
        return new MailCommandResult();
    }

    @Override
    protected Object onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return buildResult(response);
    }
}
