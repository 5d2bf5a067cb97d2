/*
 * Hosts the filters settings screen: on create it adds a filters fragment for the account login
 * passed in the intent, unless one is already present, then sends one view event to analytics.
 */
package ru.pelraro.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.FiltersSettingsFragment;

public class FiltersSettingsActivity extends BaseMailActivity {

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup finds a fragment the system restored after a configuration change or
        // process restart; adding another would stack a second copy over it.
        if (fragmentManager.findFragmentByTag("filters_settings_fragment") == null) {
            // A missing "account_login" extra yields null, which is passed to the fragment as is.
            FiltersSettingsFragment fragment = FiltersSettingsFragment.newInstance(getIntent().getStringExtra("account_login"));
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, fragment, "filters_settings_fragment");
            fragmentTransaction.commit();
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).sendEventAnalytics("Settings_Filters_View", map);
        }
    }
}
