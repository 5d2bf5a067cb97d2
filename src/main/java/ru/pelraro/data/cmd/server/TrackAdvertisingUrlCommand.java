/*
 * Fires one GET at a tracking url and reports where it leads, without following redirects itself.
 * getHostProvider aims the request at the Params url through FixedUrlConfig, with a
 * RbRequestCommand named "track_adv" supplying the rb parameters. onPrepareConnection turns
 * redirects off, so TrackingProcessor sees the raw status. A 200 goes to the delegate's OK path,
 * where onPostExecuteRequest returns the requested url. A redirect that carries a Location becomes
 * REDIRECT holding the next url, resolved against the requested one.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Requests one advertising tracking url as it is, with the rb platform parameters added, and
 * without following redirects: a redirect gives REDIRECT carrying the next url, a 200 gives OK with
 * the url requested.
 */
@LogConfig(logLevel = Level.D, logTag = "TrackAdvertisingUrlCommand")
public class TrackAdvertisingUrlCommand<P extends TrackAdvertisingUrlCommand.Params> extends GetServerRequest<P, String> {

    private static final Log LOG = Log.getLog(TrackAdvertisingUrlCommand.class);

    public TrackAdvertisingUrlCommand(Context context, P params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected RequestConfig getHostProvider() {
        // The rb command gets the application context, and the url is taken unchanged from the
        // params.
        return new FixedUrlConfig(new RbRequestCommand(getContext().getApplicationContext(), "track_adv",
                new DefaultRequestOptions(false, false, true)), getParams().getUrl());
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getCodeExecutor("NETWORK");
    }

    @Override
    protected void onPrepareConnection(NetworkService connection) throws IOException {
        super.onPrepareConnection(connection);
        // Without this, the connection may follow the redirect itself, and TrackingProcessor would
        // never see the redirect status or its Location header.
        connection.setFollowRedirects(false);
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // Session is not needed
    }

    @Override
    protected String onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        // The body is ignored; the result is the requested url itself.
        return getParams().getUrl();
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(NetworkCommand.HttpResponse response, CommandFactory factory, NetworkCommand.ResponseDelegate delegate) {
        return new TrackingProcessor(response, delegate);
    }

    /**
     * Takes the first value of the first header named Location in any letter case, or null if
     * there is none or its list is empty; a null header key is skipped, since
     * "Location".equalsIgnoreCase(null) is false.
     */
    private String getLocation() {
        Map<String, List<String>> headers = getNetworkService().getResponseHeaders();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if ("Location".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    /**
     * 200 is OK, a redirect with a Location is REDIRECT; anything else is an error.
     */
    private class TrackingProcessor extends NetworkCommandProcessor {

        TrackingProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // Only exactly 200 counts as OK; other 2xx codes such as 204 fall through to onError.
            int statusCode = getResponse().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                return getDelegate().onResponseOk(getResponse());
            }
            // A redirect status without a usable Location does not become REDIRECT; it falls
            // through to onError.
            if (isRedirect(statusCode)) {
                String location = getLocation();
                if (location != null) {
                    // A relative Location is taken against the url requested.
                    String next = Uri.parse(location).isAbsolute() ? location
                            : java.net.URI.create(getParams().getUrl()).resolve(location).toString();
                    LOG.d("Tracking url redirected to " + next);
                    return new NetworkCommandStatus.REDIRECT<>(next);
                }
            }
            // Every other status, including 4xx, 5xx and non-200 success codes, is handed to the
            // delegate as an error.
            return getDelegate().onError(getResponse());
        }
    }

    /**
     * Params are compared by url alone, so commands for the same url have equal params; a null url
     * equals only another null url and hashes to 0.
     */
    public static class Params extends BaseParams {
        private final String url;

        public Params(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            return url != null ? url.equals(params.url) : params.url == null;
        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : 0;
        }
    }
}
