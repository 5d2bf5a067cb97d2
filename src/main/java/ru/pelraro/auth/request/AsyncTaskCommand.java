/*
 * Base for network commands that run on the executor registered as "NETWORK" and build their
 * request settings from a NetworkCommandInfo. The host provider is a PreferenceHostProvider built
 * from the command's name and its cacheable, retryable and requires-auth flags, plus either title
 * and message resource ids or a description and url. getServerApi supplies a DefaultServerApi,
 * whose delegate, processor and registration host provider shape how responses are read. A static
 * helper pulls a named cookie value out of the response's Set-cookie headers.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.pelraro.data.cmd.server.ServerResponseProcessor;
import ru.pelraro.deviceinfo.RegDeviceInfo;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandInfo;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.network.SessionApi;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.resources.AppResources;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.Formats;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CookieUtils;

@LogConfig(logLevel = Level.V, logTag = "AsyncTaskCmd")
public abstract class AsyncTaskCommand<P, T> extends NetworkCommand<P, T> {

    private static final Log LOG = Log.getLog(AsyncTaskCommand.class);

    public AsyncTaskCommand(Context context, P params) {
        super(context, params);
    }

    public AsyncTaskCommand(Context context, P params, RequestConfig hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("NETWORK");
    }


    @Override
    protected RequestConfig createHostProvider(NetworkCommandInfo commandInfo) {
        DefaultRequestOptions options = new DefaultRequestOptions(commandInfo.cacheable(), commandInfo.retryable(), commandInfo.requiresAuth());
        // The resource-based constructor is used only when both ids are non-zero; for example
        // titleRes set with messageRes 0 falls back to description and url.
        if (commandInfo.titleRes() != 0 && commandInfo.messageRes() != 0) {
            return new PreferenceHostProvider(getContext(), commandInfo.name(), commandInfo.titleRes(), commandInfo.messageRes(), null, options);
        }
        return new PreferenceHostProvider(getContext(), commandInfo.name(), commandInfo.description(), commandInfo.url(), null, options);
    }

    @Override
    protected CommandFactory getServerApi() {
        return new AsyncTaskCommand.DefaultServerApi();
    }

    /**
     * Returns the value of cookieName from the first Set-cookie entry that holds it, or null if
     * neither header spelling is present or no entry matches. When a match is found, formats must
     * hold at least one element, since formats[0] formats the debug log line.
     */
    static String extractCookie(NetworkService request, String cookieName, Formats.ParamFormat... formats) {
        String result = null;
        Map<String, List<String>> headers = request.getResponseHeaders();
        List<String> cookies = null;
        // The two spellings are tried in this order, so "Set-cookie" wins if both keys exist.
        if (headers.containsKey("Set-cookie")) {
            cookies = request.getResponseHeaders().get("Set-cookie");
        } else if (headers.containsKey("set-cookie")) {
            cookies = request.getResponseHeaders().get("set-cookie");
        } else {
            LOG.w("neither Set-cookie or set-cookie headers exist in connection");
        }
        if (cookies != null) {
            for (String cookie : cookies) {
                result = CookieUtils.getCookieValue(cookie, cookieName);
                if (result != null) {
                    // The found value is registered as a log constraint with the given formats
                    // before it is logged, and the loop stops at the first match.
                    Log.addConstraint(Constraints.newFormatViolationConstraint(result, formats));
                    LOG.d("extract cookie " + formats[0].getFormattedMsg(result));
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public NoAuthInfo getNoAuthInfo() {
        // Commands built on this base report no NoAuthInfo unless a subclass overrides this.
        return null;
    }

    /**
     * SessionApi that returns null for both its name and the command it creates.
     */
    public static class NullCommandProvider implements SessionApi {

        @Override
        public String getApiName() {
            return null;
        }

        @Override
        public Command<?, CommandStatus<?>> createCommand(Context context, String login) {
            return null;
        }
    }

    /**
     * CommandFactory pairing a lenient response delegate with ServerResponseProcessor and a
     * registration host provider.
     */
    public static class DefaultServerApi implements CommandFactory {

        @Override
        public NetworkCommand.ResponseDelegate createDelegate(NetworkCommand command) {
            // requireNonNull throws NullPointerException for a null command before anything else
            // happens; the delegate is an inner class instance bound to that command.
            return Objects.requireNonNull(command).new ResponseDelegate() {

                @Override
                protected String getResponseStatusImpl(String response) {
                    // The response text is ignored and every response is reported with status
                    // "200".
                    return String.valueOf(HttpURLConnection.HTTP_OK);
                }

                @Override
                public CommandStatus<?> onFolderAccessDenied() {
                    return new CommandStatus.ERROR<>();
                }
            };
        }

        @Override
        public RequestConfig createHostProvider(Context context) {
            // The extras carry a RegDeviceInfo for this context under "deviceInfo", alongside the
            // registration host key and its default from AppResources.
            Bundle extra = new Bundle();
            extra.putSerializable("deviceInfo", new RegDeviceInfo(context));
            return new PreferenceHostProvider(context, "registration", AppResources.Strings.registrationHostKey, AppResources.Strings.registrationHostDefault, extra);
        }

        @Override
        public NetworkCommandProcessor createProcessor(NetworkCommand.HttpResponse response, NetworkCommand.ResponseDelegate delegate) {
            return new ServerResponseProcessor(response, delegate);
        }
    }
}
