/*
 * A static helper that logs one parameterless analytics event for a fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;

/**
 * A letter's body has been shown; logged once per shown body. Nothing is logged while the
 * fragment is detached.
 */
public final class MailViewTracker {

    private MailViewTracker() {
    }

    @Analytics
    public static void track(MailViewFragment fragment) {
        // A detached fragment gets an AnalyticsContext in place of its activity, and the check
        // below skips that context, so only an added fragment logs the event.
        Context context = fragment.isAdded() ? fragment.getActivity() : new AnalyticsContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MessageView_Shown_Event", params);
        }
    }
}
