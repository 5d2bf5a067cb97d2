/*
 * Turns a server reply into a CommandStatus in two stages: first the HTTP code, then a status code
 * that the delegate reads from the body. A non-200 HTTP code goes to processHttpError. With HTTP
 * 200, body status 200 goes to onResponseOk and 400 goes to onBadRequest with the parsed JSON. Any
 * other body status, or a 400 whose body is not JSON, goes to onError.
 */
package ru.pelraro.data.cmd.server;

import android.support.annotation.StringRes;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.util.log.Log;

public class ServerResponseProcessor extends NetworkCommandProcessor {

    private static final Log LOG = Log.getLog(ServerResponseProcessor.class);

    public ServerResponseProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public CommandStatus<?> process() {
        final int statusCode = getResponse().getStatusCode();
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return processHttpError(statusCode);
        }
        // Integer.parseInt throws NumberFormatException if the delegate returns a null or
        // non-numeric status, and nothing here catches it.
        int status = Integer.parseInt(getDelegate().getResponseStatus(getResponse().getBodyAsString()));
        switch (status) {
            case 200:
                return getDelegate().onResponseOk(getResponse());
            case 400:
                try {
                    // E.g. HTTP 200 with body status 400: the whole body is parsed again as JSON
                    // for the delegate.
                    return getDelegate().onBadRequest(new JSONObject(getResponse().getBodyAsString()));
                } catch (JSONException e) {
                    return getDelegate().onError(getResponse());
                }
            default:
                return getDelegate().onError(getResponse());
        }

    }

    /**
     * Handles a reply whose HTTP code is not 200; subclasses map particular codes to their own
     * statuses.
     */
    public CommandStatus<?> processHttpError(int status) {
        // By default any non-200 code, such as 404 or 500, gets the same onError result as an
        // unknown body status.
        return getDelegate().onError(getResponse());
    }

    /**
     * An error whose data is the string resource of the message to show; the reason is for the
     * log only.
     */
    protected CommandStatus<?> createErrorStatus(String reason, @StringRes int messageRes) {
        LOG.w("Request failed: " + reason);
        return new CommandStatus.ERROR<>(messageRes);
    }
}
