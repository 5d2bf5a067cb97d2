/*
 * Sends a stored pong url as a GET with no session and judges success by the status code alone.
 * processResponse replaces the usual reply handling and both session hooks are empty.
 * onPostExecuteRequest returns an empty result without touching the body.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends one stored pong: a GET of the pong url (merged with the ping parameters by the given
 * PingCommand), with no session. A 2xx answer is OK; anything else is an error, so the caller
 * puts the url back for a retry.
 */
@LogConfig(logLevel = Level.I, logTag = "SendPongCmd")
public class SendPongCmd extends GetServerRequest<SendPongCmd.PongCommandParams, MailCommandResult> {

    public SendPongCmd(Context context, PongCommandParams params, PingCommand ping) {
        // The ping command is handed to the base class together with the params.
        super(context, params, ping);
    }

    @Override
    protected CommandStatus<?> processResponse(HttpResponse response) {
        int code = response.getStatusCode();
        // Only codes from 200 to 299 count: 204 is OK, while 301 or 500 gives ERROR.
        if (code >= 200 && code < 300) {
            return new CommandStatus.OK<>();
        }
        return new CommandStatus.ERROR<>();
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        // the pong goes without a session
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // the pong goes without a session
    }

    @Override
    protected boolean isStringResponse() {
        // Returns false, so the reply is not treated as a string body.
        return false;
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return new MailCommandResult();
    }

    public static class PongCommandParams {
        /**
         * The stored url this request is built for.
         */
        private final PongUrl pongUrl;

        public PongCommandParams(PongUrl pongUrl) {
            this.pongUrl = pongUrl;
        }

        public PongUrl getPongUrl() {
            return pongUrl;
        }
    }
}
