package ru.pelraro.data.cmd.server;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;

public class ServerResponseProcessor extends NetworkCommandProcessor {
    public ServerResponseProcessor(NetworkCommand.Response2 response, NetworkCommand.ResponseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public CommandStatus<?> process() {
        // Only HTTP 200 goes on to the body-level status. Any other HTTP code is handed to onError
        // without reading the body.
        final int statusCode = getResponse().getStatusCode();
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return getDelegate().onError(getResponse());
        }
        // The status comes from the body through the delegate. A non-numeric value throws
        // NumberFormatException, which is not caught here.
        int status = Integer.parseInt(getDelegate().getResponseStatus(getResponse().getBodyAsString()));
        switch (status) {
            case 200:
                return getDelegate().onResponseOk(getResponse());
            case 400:
                // A 400 whose body is not valid JSON falls back to the generic error path.
                try {
                    return getDelegate().onBadRequest(new JSONObject(getResponse().getBodyAsString()));
                } catch (JSONException e) {
                    return getDelegate().onError(getResponse());
                }
            default:
                return getDelegate().onError(getResponse());
        }

    }
}
