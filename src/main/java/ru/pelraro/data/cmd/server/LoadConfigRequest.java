/*
 * Downloads the app configuration from a slot-based mobile path and parses it into a
 * ProfileReference. It runs on the NETWORK executor and sets up no session.
 * ConfigResponseProcessor prepares the body, sends non-200 replies to the delegate's error path
 * and 200 replies to onResponseOk, which leads to onPostExecuteRequest and parseResponse. The base
 * request is also given an RbRequestCommand keyed "config_content", built with the application
 * context.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.ConfigParsingErrorReporter;
import ru.pelraro.config.dto.ProfileReference;
import ru.pelraro.config.dto.ProfileReferenceImpl;
import ru.pelraro.mailapp.ConfigParser;
import ru.pelraro.mailapp.AppConfigSourceImpl;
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
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.util.log.Log;

@ParamNames(names = {"mobile", "{slot}"})
public class LoadConfigRequest extends GetServerRequest {

    private static final Log log = Log.getLog(LoadConfigRequest.class);

    @Override
    @NonNull
    protected Object onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        return parseResponse(response);
    }

    public LoadConfigRequest(Context context, RbParams params) {
        super(context, params, new RbRequestCommand(context.getApplicationContext(), "config_content"));
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Pins execution to the executor registered as "NETWORK" instead of the base class's
        // choice.
        return context.getCodeExecutor("NETWORK");
    }

    @NonNull
    protected ProfileReference parseResponse(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            String configJson = response.getBodyAsString();
            JSONObject json = new JSONObject(configJson);
            // Malformed JSON and a RequiredFieldException from the parser are both wrapped in a
            // PostExecuteException, with the cause kept.
            AppConfigSourceImpl config = new ConfigParser(new ConfigParsingErrorReporter(getContext())).parse(json);
            // The raw text is kept next to the parsed config, so the exact server reply stays
            // available.
            return new ProfileReferenceImpl(config, configJson);
        } catch (JSONException| RequiredFieldException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(NetworkCommand.HttpResponse response, CommandFactory factory, NetworkCommand.ResponseDelegate delegate) {
        return new ConfigResponseProcessor(response, delegate);
    }

    // Replaces the base response handling for this request with a plain status check.
    private static class ConfigResponseProcessor extends NetworkCommandProcessor {

        ConfigResponseProcessor(NetworkCommand.HttpResponse response, NetworkCommand<RbParams, ProfileReference>.ResponseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // The body is prepared before the status check, so it is ready for both the error
            // handler and the success handler.
            getResponse().prepareBody();
            // Only exactly 200 counts as success. Any other code, including 204, goes to onError.
            if (getResponse().getStatusCode() != HttpURLConnection.HTTP_OK) {
                return getDelegate().onError(getResponse());
            }
            return getDelegate().onResponseOk(getResponse());
        }
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // Session is not needed
    }
}
