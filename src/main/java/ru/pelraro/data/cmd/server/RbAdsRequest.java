/*
 * Fetches advertising data without a session and turns the reply into a command status. The
 * constructor hands the base request an RbRequestCommand for the rb host, and the command runs on
 * the NETWORK executor. getResponseProcessor swaps in AdsResponseProcessor, which checks the HTTP
 * status and parses the body itself. onPostExecuteRequest and the processor share createParser,
 * which builds a fresh AdvertisingParser with analytics and logging under the rb_ads source.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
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
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.assertion.AsserterFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the rb host for the advertising contents (path mobile/ads, with the buyer id when given).
 * A readable reply gives OK with the parsed data; a reply with no content gives BANNERS_NOT_FOUND
 * carrying the parameters; an unreadable one gives ADS_POST_EXECUTE_ERROR.
 */
@ParamNames(names = {"mobile", "ads"})
@LogConfig(logLevel = Level.D, logTag = "RbAdsRequest")
public class RbAdsRequest extends GetServerRequest<RbParams, AdvertisingData> {

    private static final Log LOG = Log.getLog(RbAdsRequest.class);
    // Source label given to both the parser and its logger.
    private static final String SOURCE = "rb_ads";

    public RbAdsRequest(Context context, RbParams params) {
        // The application context keeps the request from holding an activity.
        super(context, params, new RbRequestCommand(context.getApplicationContext(), "rb"));
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getCodeExecutor("NETWORK");
    }

    @Override
    protected AdvertisingData onPostExecuteRequest(NetworkCommand.HttpResponse response) throws NetworkCommand.PostExecuteException {
        try {
            // Unlike the processor, this path turns both a reply without banners and a JSON error
            // into PostExecuteException.
            return createParser().parse(response.getBodyAsString());
        } catch (JSONException | AdvertisingParser.NoBannersException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    private AdvertisingParser createParser() {
        Context context = getContext();
        // A new parser, reporter and logger are made on every call, from the command's current
        // context.
        return new AdvertisingParser(new AnalyticsReporter(context),
                new AdvertisingParserLogger(AsserterFactory.create(context, "advertising"), SOURCE), SOURCE);
    }

    @Override
    protected NetworkCommandProcessor getResponseProcessor(NetworkCommand.HttpResponse response, CommandFactory factory, NetworkCommand.ResponseDelegate delegate) {
        // Replaces the default processor so that a reply without banners becomes BANNERS_NOT_FOUND
        // instead of a generic failure.
        return new AdsResponseProcessor(response, delegate);
    }

    @Override
    protected void prepareSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // Session is not needed
    }

    /**
     * Any status other than 200 is an error; a 200 reply is parsed and sorted into the three
     * outcomes.
     */
    private class AdsResponseProcessor extends NetworkCommandProcessor {

        AdsResponseProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
            super(response, delegate);
        }

        @Override
        public CommandStatus<?> process() {
            // The body is prepared before either branch, so both onError and the parser get a
            // response with its body read.
            getResponse().prepareBody();
            if (getResponse().getStatusCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 goes to the delegate's error handling, including other
                // 2xx codes such as 204.
                return getDelegate().onError(getResponse());
            }
            try {
                return new CommandStatus.OK<>(createParser().parse(getResponse().getBodyAsString()));
            } catch (AdvertisingParser.NoBannersException e) {
                LOG.i("No banners in response");
                // The status payload is whatever data the parser attached to the exception.
                return new MailCommandStatus.BANNERS_NOT_FOUND<>(e.getData());
            } catch (JSONException e) {
                LOG.e("Unable to parse advertising response", e);
                // Parse failures are returned as a status instead of thrown, so the caller
                // receives the exception inside ADS_POST_EXECUTE_ERROR.
                return new MailCommandStatus.ADS_POST_EXECUTE_ERROR<>(e);
            }
        }
    }
}
