/*
 * Shows the security settings screen by inflating its layout and placing a
 * SecuritySettingsFragment in the fragment container, then logs a Security_View event with an
 * empty parameter map unless the activity is an AnalyticsContext.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.ui.BaseMailActivity;

public class SecuritySettingsActivity extends BaseMailActivity {

    @Analytics
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_settings);
        addFragment(R.id.fragment_container, new SecuritySettingsFragment());

        Map<String, String> params = new LinkedHashMap<String, String>();

        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(this).logEvent("Security_View", params);
        }
    }
}
