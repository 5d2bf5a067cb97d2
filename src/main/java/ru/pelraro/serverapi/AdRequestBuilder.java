/*
 * Turns one HTTP response into a CommandStatus by calling the matching hook of the
 * ResponseDelegate it was built with. It decides only which hook to call, while the delegate reads
 * the status token and builds the result.
 */
package ru.pelraro.serverapi;

import java.net.HttpURLConnection;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;

/**
 * Reads a reply of the legacy (cgi-bin) API: HTTP 200 with an array whose status token says how
 * it went. "OK" is a result, "NoAuth" a refused session, "AccessDenied" or "InvalidPassword" a
 * locked folder; any other token, and any other HTTP code, is an error.
 */
public class AdRequestBuilder extends NetworkCommandProcessor {

    public AdRequestBuilder(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public CommandStatus<?> process() {
        NetworkCommand.HttpResponse response = getResponse();
        int statusCode = response.getStatusCode();
        // 304 is checked first, since it is not 200 and would otherwise be reported as an error.
        if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return getDelegate().onNotModified();
        }
        if (statusCode != HttpURLConnection.HTTP_OK) {
            return getDelegate().onError(response);
        }
        // A binary reply has no status token; getting it is all that is asked.
        if (!getDelegate().isStringResponse()) {
            return getDelegate().onResponseOk(response);
        }
        // A null status becomes the text "null", which matches no branch and ends as an error.
        String status = String.valueOf(getDelegate().getResponseStatus(response.getBodyAsString()));
        if (ApiStatus.LEGACY_STATUS_OK.equals(status)) {
            return getDelegate().onResponseOk(response);
        } else if (ApiStatus.LEGACY_STATUS_NO_AUTH.equals(status)) {
            return getDelegate().onUnauthorized(response.getBodyAsString());
        } else if (status.contains("AccessDenied") || status.contains("InvalidPassword")) {
            return getDelegate().onFolderAccessDenied();
        }
        // A failing token still reaches onError with the 200 response, which is how
        // ApiStatus.StatusDelegate tells a refused session from other errors.
        return getDelegate().onError(response);
    }
}
