/*
 * Hosts the folders settings screen and shows snackbars for it. On create it adds a folders
 * fragment for the intent's account login, unless one was restored, and sends a view event to
 * analytics. When the fragment raises a snackbar message through the listener, it is drawn over
 * the activity's content root.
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
import ru.pelraro.ui.fragments.mailbox.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.FoldersSettingsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.logic.content.SnackbarUpdater;

public class FoldersSettingsActivity extends BaseMailActivity implements FolderLoginListener {

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking up the tag first keeps a restored fragment from being added a second time on
        // recreation.
        if (fragmentManager.findFragmentByTag("folders_settings_fragment") == null) {
            // A missing "account_login" extra yields null, which is passed to the fragment
            // unchanged.
            FoldersSettingsFragment fragment = FoldersSettingsFragment.newInstance(getIntent().getStringExtra("account_login"));
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, fragment, "folders_settings_fragment");
            fragmentTransaction.commit();
        }
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!((Object) this instanceof AnalyticsContext)) {
            AnalyticsLoggers.from(this).sendEventAnalytics("Settings_Folders_View", map);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarMessage event) {
        // A new updater is built for each message, anchored to the content root that also holds
        // the fragment; the method returns true for every message.
        new SnackbarUpdater((android.view.ViewGroup) findViewById(android.R.id.content), getLayoutInflater(), this).showMessage(event);
        return true;
    }
}
