/*
 * Turns advertising-load callbacks into analytics events. Each handler builds an ordered map of
 * string parameters and sends it under a fixed event name, using the logger that AnalyticsLoggers
 * returns for the stored context. When that context is an AnalyticsContext, the handler builds the
 * map but sends nothing from here. Failed ad requests are routed by ad type, so interstitial
 * failures are reported without a position.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.cmd.server.parser.advertising.AdvertisingListener;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;

public class AnalyticsReporter implements AdvertisingListener {

    /**
     * Every handler uses this context twice: to decide whether to log, and to look up the logger.
     */
    private final Context context;

    public AnalyticsReporter(Context context) {
        this.context = context;
    }

    /**
     * Keep tells Android code shrinking not to remove or rename this getter. Each handler reads
     * the context through it rather than through the field.
     */
    @Keep
    public Context getContext() {
        return context;
    }

    @Override
    @Analytics
    public void onInvalidAdJson(Throwable throwable) {
        Context context = getContext();

        // LinkedHashMap keeps the order of the put calls, so parameters reach the logger in the
        // order they are added.
        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("status", String.valueOf("invalid"));

        // An AnalyticsContext skips the logging branch entirely; only other contexts reach
        // logEvent.
        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            AnalyticsLoggers.getLogger(context).logEvent("AdJsonReceive_Error", params2);
        }
    }

    @Override
    @Analytics
    public void onWrongFormatAdJson(Throwable throwable) {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        // Shares the AdJsonReceive_Error event with the invalid, empty and no-banners cases, so
        // only the status value tells them apart.
        params2.put("status", String.valueOf("wrongformat"));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            AnalyticsLoggers.getLogger(context).logEvent("AdJsonReceive_Error", params2);
        }
    }

    @Override
    public void onAdRequestFailed(int position, int mediation, Advertising.Type type) {
        // type must be non-null, since equals is called on it. Interstitial failures go to a
        // report without a position, and every other type keeps its position.
        if(type.equals(Advertising.Type.INTERSTITIAL)) {
            reportInterstitialNoSource(mediation, type);
        } else {
            reportNoAdSource(position, mediation, type);
        }
    }

    @Analytics
    private void reportInterstitialNoSource(int mediation, Advertising.Type type) {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("mediation", String.valueOf(mediation));
        params2.put("type", String.valueOf(type));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            // Uses the same event name as reportNoAdSource, so interstitial entries differ only by
            // lacking the position key.
            AnalyticsLoggers.getLogger(context).logEvent("AdRb_Receive_noadsource_Error", params2);
        }
    }

    @Analytics
    private void reportNoAdSource(int position, int mediation, Advertising.Type type) {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("position", String.valueOf(position));
        params2.put("mediation", String.valueOf(mediation));
        params2.put("type", String.valueOf(type));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            AnalyticsLoggers.getLogger(context).logEvent("AdRb_Receive_noadsource_Error", params2);
        }
    }

    @Override
    @Analytics
    public void reportCarouselCardError(int position, Advertising.Type type, AdsProvider.Type adSource, String error) {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("position", String.valueOf(position));
        params2.put("type", String.valueOf(type));
        params2.put("adSource", String.valueOf(adSource));
        // The error text is stored under the key quantity, so readers of this event must look for
        // it there.
        params2.put("quantity", String.valueOf(error));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            AnalyticsLoggers.getLogger(context).logEvent("rb_server_carousel_cards_Error", params2);
        }
    }

    @Override
    @Analytics
    public void onEmptyAdJson() {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("status", String.valueOf("empty"));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            AnalyticsLoggers.getLogger(context).logEvent("AdJsonReceive_Error", params2);
        }
    }

    @Override
    @Analytics
    public void onAdJsonSuccess() {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("status", String.valueOf("success"));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            // The only handler here that logs a non-error event name.
            AnalyticsLoggers.getLogger(context).logEvent("AdJsonReceive_Event", params2);
        }
    }

    @Override
    @Analytics
    public void onNoBanners(AdvertisingParser.NoBannersException e, String adJsonName) {
        Context context = getContext();

        Map<String, String> params2 = new LinkedHashMap<String, String>();
        params2.put("status", String.valueOf("nobanners"));
        // String.valueOf on a null name yields the text "null", so the key is always present, e.g.
        // {status=nobanners, AdJsonName=null}.
        params2.put("AdJsonName", String.valueOf(adJsonName));

        if (context instanceof AnalyticsContext) {
            // passed
        } else {
            AnalyticsLoggers.getLogger(context).logEvent("AdJsonReceive_Error", params2);
        }
    }

}
