/*
 * Receives reports that a configuration field could not be parsed and sends a
 * ConfigParsingError_Event, with the field name, the reason and the action taken, through the
 * analytics logger for its context.
 */
package ru.pelraro.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.mailapp.RestoreListener;

public class ConfigParsingErrorReporter implements RestoreListener {

    private Context context;

    public ConfigParsingErrorReporter(Context context) {
        this.context = context;
    }


    @Analytics
    @Override
    public void onRestoreRequested(String propertyName, String configName, String reason) {
        Context trackerContext = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null name or reason into the text "null" instead of putting a
        // null value in the map.
        params.put("field_full_name", String.valueOf(propertyName));
        params.put("reason", String.valueOf(reason));
        // The parser leaves a value of the wrong type at its default.
        params.put("action_taken", "default value used");

        // The event is logged only when the held context is not an AnalyticsContext; otherwise the
        // report is dropped.
        if (!(trackerContext instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(trackerContext).logEvent("ConfigParsingError_Event", params);
        }
    }

    public Context getContext() {
        return context;
    }
}
