/*
 * Builds a CommandFactory for each MailAuthorizationApiType through the visitor callbacks, so a
 * caller picks the API flavour by dispatching the type to this factory. Every factory method
 * creates a fresh BaseApi subclass sharing the same ApiConfig and ServerConfig. The subclasses
 * differ in three choices: which ApiStatus inner delegate wraps a status, which processor parses
 * an HTTP response, and which primary and alternate hosts MailHostProvider receives. BaseApi
 * routes createDelegate to the abstract buildRequest, so a subclass only decides the delegate.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import ru.pelraro.data.cmd.server.ServerResponseProcessor;
import ru.pelraro.network.CommandFactory;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandProcessor;
import ru.pelraro.network.RequestConfig;

public class ApiFactory implements MailAuthorizationApiType.Visitor {
    private final ApiConfig config;
    private final ServerConfig connection;

    /**
     * Legacy MPOP yields LegacyApi, which pairs the legacy status delegate and AdRequestBuilder
     * with the LEGACY_MPOP host pair.
     */
    @Override
    public Object visitLegacyMpop() {
        return createLegacyMpopApi();
    }

    /**
     * Tornado MPOP and plain Tornado both end up with Tornado delegates, ServerResponseProcessor
     * and TORNADO hosts; only the concrete class differs.
     */
    @Override
    public Object visitTornadoMpop() {
        return createNewMailApi();
    }

    @Override
    public Object visitTornado() {
        return createMailApi();
    }

    /**
     * Legacy yields MailApi, which differs from LegacyApi only in using the LEGACY host pair.
     */
    @Override
    public Object visitLegacy() {
        return createLegacyApi();
    }

    public ApiFactory(ApiConfig config, ServerConfig connection) {
        this.config = config;
        this.connection = connection;
    }

    public CommandFactory createLegacyApi() {
        return new MailApi(config, connection);
    }

    public CommandFactory createMailApi() {
        return new NewMailApiAlt(config, connection);
    }

    public CommandFactory createNewMailApi() {
        return new NewMailApi(config, connection);
    }

    public CommandFactory createLegacyMpopApi() {
        return new LegacyApi(config, connection);
    }

    public static class LegacyApi extends BaseApi {
        public LegacyApi(ApiConfig config, ServerConfig connection) {
            super(config, connection);
        }

        @Override
        public ApiStatus.StatusDelegate buildRequest(ApiStatus status) {
            // The delegate is an inner instance of the given ApiStatus, so it is bound to that one
            // status object and a new one is made per call.
            return status.new LegacyStatusDelegate();
        }

        @Override
        public NetworkCommandProcessor createProcessor(NetworkCommand.HttpResponse response2, NetworkCommand.ResponseDelegate delegate) {
            return new AdRequestBuilder(response2, delegate);
        }

        @Override
        public RequestConfig createHostProvider(Context context) {
            // A new host provider is built on each call, fed with this API's ApiConfig alongside
            // the primary and alternate LEGACY_MPOP hosts.
            return new MailHostProvider(context, "mail_api", MailHostProvider.Hosts.LEGACY_MPOP, MailHostProvider.Hosts.LEGACY_MPOP_ALT, getConfig());
        }
    }

    public static class NewMailApi extends BaseApi {
        public NewMailApi(ApiConfig config, ServerConfig connection) {
            super(config, connection);
        }

        @Override
        public NetworkCommand.ResponseDelegate buildRequest(ApiStatus status) {
            return status.new TornadoStatusDelegate();
        }

        @Override
        public NetworkCommandProcessor createProcessor(NetworkCommand.HttpResponse response2, NetworkCommand.ResponseDelegate delegate) {
            return new ServerResponseProcessor(response2, delegate);
        }

        @Override
        public RequestConfig createHostProvider(Context context) {
            return new MailHostProvider(context, "new_mail_api", MailHostProvider.Hosts.TORNADO, MailHostProvider.Hosts.TORNADO_ALT, getConfig());
        }
    }

    /**
     * Produces the same delegate, processor and hosts as NewMailApi; only buildRequest's declared
     * return type is narrower.
     */
    public static class NewMailApiAlt extends BaseApi {
        public NewMailApiAlt(ApiConfig config, ServerConfig connection) {
            super(config, connection);
        }

        @Override
        public ApiStatus.StatusDelegate buildRequest(ApiStatus status) {
            return status.new TornadoStatusDelegate();
        }

        @Override
        public NetworkCommandProcessor createProcessor(NetworkCommand.HttpResponse response2, NetworkCommand.ResponseDelegate delegate) {
            return new ServerResponseProcessor(response2, delegate);
        }

        @Override
        public RequestConfig createHostProvider(Context context) {
            return new MailHostProvider(context, "new_mail_api", MailHostProvider.Hosts.TORNADO, MailHostProvider.Hosts.TORNADO_ALT, getConfig());
        }
    }

    public static class MailApi extends BaseApi {
        public MailApi(ApiConfig config, ServerConfig connection) {
            super(config, connection);
        }

        @Override
        public ApiStatus.StatusDelegate buildRequest(ApiStatus status) {
            return status.new LegacyStatusDelegate();
        }

        @Override
        public NetworkCommandProcessor createProcessor(NetworkCommand.HttpResponse response2, NetworkCommand.ResponseDelegate delegate) {
            return new AdRequestBuilder(response2, delegate);
        }

        @Override
        public RequestConfig createHostProvider(Context context) {
            return new MailHostProvider(context, "mail_api", MailHostProvider.Hosts.LEGACY, MailHostProvider.Hosts.LEGACY_ALT, getConfig());
        }
    }

    /**
     * Common base holding the config and connection passed by ApiFactory; subclasses implement
     * buildRequest plus the CommandFactory processor and host-provider hooks.
     */
    public static abstract class BaseApi implements CommandFactory<ApiStatus> {
        private final ApiConfig config;
        private final ServerConfig connection;

        protected BaseApi(ApiConfig config, ServerConfig connection) {
            this.config = config;
            this.connection = connection;
        }

        protected ApiConfig getConfig() {
            return config;
        }

        public abstract NetworkCommand.ResponseDelegate buildRequest(ApiStatus status);

        /**
         * CommandFactory entry point; forwarding to buildRequest keeps the delegate choice in one
         * overridable method per subclass.
         */
        @Override
        public NetworkCommand.ResponseDelegate createDelegate(ApiStatus command) {
            return buildRequest(command);
        }
    }
}
