/*
 * Logs one parameterless scroll event when attachContext is called, unless the context it is given
 * is an AnalyticsContext.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;

/**
 * The letter was scrolled; logged once the listener hands over a context.
 */
public class MessageViewScrollTracker implements ContextAware {

    @Analytics
    @Override
    public void attachContext(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageView_Scroll_Event", params);
        }
    }
}
