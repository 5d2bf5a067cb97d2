/*
 * Receives AppsFlyer attribution callbacks for the context given at construction. Install
 * conversion data is the only input that goes anywhere besides the debug log: it is handed to
 * Distributors along with the stored context. Failures and app-open attribution are only logged.
 */
package ru.pelraro.util.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Arrays;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AppsFlyerListener")
public class AppsFlyerListener implements AppsFlyerConversionListener {
    private static final Log log = Log.getLog(AppsFlyerListener.class);
    private final Context context;

    public AppsFlyerListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        // The entries are copied into an array so that Arrays.toString prints each key=value pair.
        log.d(String.format("onInstallConversionDataLoaded  : %s", Arrays.toString(map.entrySet().toArray())));
        Distributors.onConversionDataLoaded(context, map);
    }

    @Override
    public void onInstallConversionFailure(String s) {
        log.d("error getting conversion data: " + s);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        log.d(String.format("onAppOpenAttribution  : %s", Arrays.toString(attributionData.entrySet().toArray())));
    }

    @Override
    public void onAttributionFailure(String s) {
        log.d(String.format("onAttributionFailure : %s", s));
    }
}
