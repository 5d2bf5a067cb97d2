/*
 * Supplies the ApiConfig values for the ping request, filling each slot from app state. The slots
 * receive the API version, the connection quality, the first distributor name, the AppsFlyer id
 * and whether the app is in the foreground. The remaining values come from the located
 * Configuration, which is fetched anew on each call.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;

import java.util.Collection;
import java.util.regex.Pattern;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.experiment.LoginExperiment;
import ru.pelraro.serverapi.ApiConfig;
import ru.pelraro.util.ApiVersion;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.connection_class.ConnectionQualityStore;
import ru.pelraro.utils.Locator;

public class PingParamsProvider implements ApiConfig {

    private final Context context;

    public PingParamsProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getApiVersion() {
        return ApiVersion.get();
    }

    @Override
    public String getBaseUrl() {
        // Returns the enum name of the current connection quality, not a URL.
        return ConnectionQualityStore.getQuality().name();
    }

    @Override
    public String getToken() {
        // The name of the first distributor fills the token slot.
        return Distributors.getFirstDistributor(context.getApplicationContext()).getName();
    }

    @Override
    public String getLogin() {
        // The AppsFlyer id of this install fills the login slot.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
    }

    @Override
    public boolean isSecure() {
        // Returns true while not everything in the app is in the background. The cast requires the
        // application context to be a MailApplication.
        return !((MailApplication) context.getApplicationContext()).getLifecycleHandler().isAllInBackground();
    }

    @Override
    public String getAccessKey() {
        return getConfiguration().getAccessKey();
    }

    @Override
    public Collection<String> getAllowedHosts() {
        // Only the map's values are returned, and its keys are dropped.
        return getConfiguration().getTrustedUrlsMap().values();
    }

    @Override
    public void appendQuery(Uri.Builder builder) {
        new LoginExperiment().appendParams(context.getApplicationContext(), builder);
    }

    @Override
    public Pattern getHostPattern() {
        return getConfiguration().getHostPattern();
    }

    private Configuration getConfiguration() {
        // The lookup goes through Locator on every call, so each getter sees whatever
        // Configuration the provider currently holds.
        return Locator.from(context.getApplicationContext()).locate(ConfigurationProvider.class).getConfiguration();
    }

    @Override
    public String getUserAgent() {
        return "google";
    }
}
