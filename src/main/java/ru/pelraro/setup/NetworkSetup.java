/*
 * Registers a NetworkServiceProvider that builds a new NetworkService for each request, choosing
 * the implementation from the configuration at that moment.
 */
package ru.pelraro.setup;

import okhttp3.OkHttpClient;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.network.NetworkServiceProvider;
import ru.pelraro.network.service.HttpUrlConnectionService;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.network.service.OkHttpService;

/**
 * Registers the provider of network services. Each command gets a fresh service: OkHttp when the
 * configuration enables it, else HttpURLConnection.
 */
class NetworkSetup extends ServiceSetup {

    @Override
    public Object createService(MailApplication application) {
        return new ConfigNetworkServiceProvider(application);
    }

    protected NetworkSetup() {
        super(NetworkServiceProvider.class);
    }

    private static class ConfigNetworkServiceProvider implements NetworkServiceProvider {

        private final MailApplication mApplication;
        /**
         * One OkHttpClient per provider, shared by every OkHttpService it returns, so they all use
         * its connection pool.
         */
        private final OkHttpClient mClient = new OkHttpClient();

        ConfigNetworkServiceProvider(MailApplication application) {
            mApplication = application;
        }

        @Override
        public NetworkService getService() {
            // Read on every call, so a configuration change takes effect for the next service
            // handed out, without a restart.
            if (ConfigurationRepository.from(mApplication).getConfiguration().isOkHttpNetworkServiceEnabled()) {
                return new OkHttpService(mClient);
            }
            return new HttpUrlConnectionService();
        }
    }
}
