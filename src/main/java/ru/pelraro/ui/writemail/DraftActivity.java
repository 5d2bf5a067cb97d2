/*
 * Opens a saved draft for editing in a draft fragment, and logs an edit-view analytics event each
 * time the fragment is created.
 */
package ru.pelraro.ui.writemail;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.fragments.mailbox.newmail.DraftMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

public class DraftActivity extends FilledMailActivity {

    @Override
    @Analytics
    protected NewMailFragment createFragment(NewMailParameters domain) {
        NewMailFragment fragment = DraftMailFragment.newInstance(domain);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The cast to Context lets the instanceof check compile. The event is logged with an empty
        // parameter map, and only when this activity is not an AnalyticsContext.
        if (!((android.content.Context) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("EditMessage_View", params);
        }
        return fragment;
    }
}
