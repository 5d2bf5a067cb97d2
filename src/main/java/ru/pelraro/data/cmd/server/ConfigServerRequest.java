/*
 * Base class for GET requests that download an app configuration JSON and turn it into
 * Translations. The request skips session preparation, session parameters and platform parameters.
 * A custom response processor lets only HTTP 200 through to the delegate's onResponseOk. After the
 * request runs, onPostExecuteRequest parses the body through ConfigParser and returns the string
 * resources together with the raw JSON text.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.translation.Translations;
import ru.pelraro.config.NoOpConfigParsingErrorReporter;
import ru.pelraro.config.dto.StringResEntryMapper;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.BaseParams;
import ru.pelraro.serverapi.GetServerRequest;

public abstract class ConfigServerRequest<P extends BaseParams> extends GetServerRequest {

    public ConfigServerRequest(Context context, BaseParams params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return parseConfig(response);
    }

    /**
     * Parses the whole body as one JSON object, runs ConfigParser with a reporter that ignores
     * parsing errors, and maps features.resources.strings to string resource entries. The
     * normalized JSON text is kept next to the entries. A malformed body or a missing required
     * field becomes a PostExecuteException, so callers see a single failure type.
     */
    @NonNull
    protected Translations parseConfig(HttpResponse response) throws PostExecuteException {
        try {
            JSONObject jsonData = new JSONObject(response.getBodyAsString());
            AppConfigSourceImpl appConfig = new ConfigParser(new NoOpConfigParsingErrorReporter()).parse(jsonData);
            return new Translations(new StringResEntryMapper().toStringResEntries(appConfig.getFeatures().getResources().getStrings()), jsonData.toString());
        } catch (JSONException | RequiredFieldException e) {
            throw new PostExecuteException(e);
        }
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // Do nothing
    }

    @Override
    protected void addSessionParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        // Do nothing
    }

    /**
     * Platform parameters are left off the query string for this request.
     */
    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(final HttpResponse response, CommandFactory factory, final ResponseDelegate delegate) {
        return new NetworkCommandProcessor(response, delegate) {
            @Override
            public CommandStatus<?> process() {
                // Any status other than 200, including redirects or 204, is reported as a plain
                // ERROR without looking at the body.
                if(getResponse().getStatusCode() != HttpURLConnection.HTTP_OK) {
                    return new CommandStatus.ERROR<>();
                } else {
                    return getDelegate().onResponseOk(response);
                }
            }
        };
    }
}
