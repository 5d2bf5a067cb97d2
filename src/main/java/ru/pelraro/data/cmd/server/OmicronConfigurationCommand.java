/*
 * Fetches the app configuration with a POST request whose URL comes from ApiUrlBuilder with host
 * "config_content". The custom response processor sends a 200 reply to onResponseOk and any other
 * status to onError. onPostExecuteRequest turns the reply into a ProfileReference through
 * parseConfig, which keeps both the parsed config and the raw body text. The request runs on the
 * "NETWORK" executor and skips session preparation.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.ConfigParsingErrorReporter;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.config.dto.ProfileReferenceImpl;
import ru.pelraro.mailapp.AppConfigSourceImpl;
import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.RequiredFieldException;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.ParamNames;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ParamNames(names = {"api", "v1", "omicron", "get"})
@LogConfig(logTag = "OmicronConfigurationRequest", logLevel = Level.D)
public class OmicronConfigurationCommand extends PostServerRequest {
    private static final Log log = Log.getLog(OmicronConfigurationCommand.class);

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // The executor is looked up by name in the command context, and this command picks the one
        // named "NETWORK".
        return context.getExecutor("NETWORK");
    }

    public OmicronConfigurationCommand(Context context, OmicronParams params) {
        // The URL builder is given the application context, so it does not keep a reference to a
        // shorter-lived caller context.
        super(context, params, new ApiUrlBuilder(context.getApplicationContext(), "config_content"));
    }

    @NonNull
    @Override
    protected ProfileReference onPostExecuteRequest(HttpResponse response) throws PostExecuteException {
        return parseConfig(response);
    }

    @NonNull
    protected ProfileReference parseConfig(HttpResponse response) throws PostExecuteException {
        try {
            String body = response.getBodyAsString();
            JSONObject json = new JSONObject(body);
            // Any issues found while parsing go to ConfigParsingErrorReporter. A missing required
            // field throws RequiredFieldException instead.
            AppConfigSourceImpl appConfig = new ConfigParser(new ConfigParsingErrorReporter(getContext())).parse(json);
            // The raw body string is stored next to the parsed config.
            return new ProfileReferenceImpl(appConfig, body);
        } catch (JSONException | RequiredFieldException e) {
            throw new PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(HttpResponse response, CommandFactory factory, ResponseDelegate delegate) {
        return new ConfigResponseProcessor(response, delegate);
    }

    // The empty body means no session work happens before this request, and BadSessionException is
    // never thrown from here.
    @Override
    protected void prepareSession(NetworkService networkService) throws NetworkCommandWithSession.BadSessionException {
        // do nothing
    }

    private static class ConfigResponseProcessor extends NetworkCommandProcessor {

        ConfigResponseProcessor(HttpResponse response,
                                NetworkCommand<OmicronParams, ProfileReference>.ResponseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // prepareBody runs before the status check, so both delegate paths receive a response
            // whose body has been prepared.
            getResponse().prepareBody();
            // Only status 200 counts as success, so a 204 goes to onError just like a 500 does.
            if (getResponse().getStatusCode() != 200) {
                return getDelegate().onError(getResponse());
            } else {
                return getDelegate().onResponseOk(getResponse());
            }
        }
    }
}
