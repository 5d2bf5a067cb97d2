/*
 * Subclasses supply the path and the params. Any successful reply becomes an empty
 * MailCommandResult. Bad requests go through a TornadoStatusDelegate whose onBadRequest maps the
 * body text to a specific status.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Base of the Tornado snooze requests: posts the params to the subclass's path; only the reply
 * status is read. A 400 reply with body "date_range" is ERROR_DATE_RANGE, with body "not_exist"
 * MESSAGE_NOT_EXIST.
 */
public abstract class SnoozeRequestCommand<P extends ServerCommandEmailParams> extends PostServerRequest<P, MailCommandResult> {

    public SnoozeRequestCommand(Context context, P params) {
        super(context, params);
    }

    @Override
    protected MailCommandResult onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The body is not parsed, so a success carries no data.
        return new MailCommandResult();
    }

    @Override
    protected NetworkCommand.ResponseDelegate getCustomDelegate() {
        return new TornadoStatusDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject response) {
                // optString is used so that a missing body matches neither text and falls to the
                // delegate's default handling of bad requests.
                String body = response.optString("body");
                if ("date_range".equals(body)) {
                    return new MailCommandStatus.ERROR_DATE_RANGE<>();
                } else if ("not_exist".equals(body)) {
                    return new MailCommandStatus.MESSAGE_NOT_EXIST<>();
                }
                // Any other body text keeps the default status for a bad request.
                return super.onBadRequest(response);
            }
        };
    }
}
