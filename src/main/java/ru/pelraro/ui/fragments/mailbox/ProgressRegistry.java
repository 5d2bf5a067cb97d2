/*
 * Keeps a visibility flag from construction and logs it with the smart-reply event once a context
 * is attached; an AnalyticsContext logs nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;

/**
 * The smart replies of a letter were scrolled into view; whether the block was shown goes with
 * the event, logged once the listener hands over a context.
 */
public class ProgressRegistry implements ContextAware {

    private final boolean visible;

    public ProgressRegistry(boolean visible) {
        this.visible = visible;
    }

    @Analytics
    @Override
    public void attachContext(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        // Sent as the string "true" or "false" under the key "visible".
        params.put("visible", String.valueOf(visible));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageView_SmartReplyShown_Event", params);
        }
    }
}
