/*
 * Checks that a helper state set on the server before the app starts reaches the account's threads
 * setting. Extends SignedIn for call, token and app. The state is set first, then the app is
 * launched, and the threads preference is read from the settings screen.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertTrue;

import android.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

/**
 * The helpers' sync: the states the server keeps of the user's helpers come in as the app starts with
 * an account, and the thread helper's state is the account's threads setting.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersSyncTest extends SignedIn {

    /**
     * Alice turned threads on elsewhere (the server keeps her thread helper on): the app opened shows them on in
     * her threads settings.
     */
    @Test
    public void theServersThreadHelperTurnsThreadsOn() throws Exception {
        call("/api/v1/helpers/update?token=" + token("alice@example.com"), "id=63&state=true");

        // The package's launch intent starts the app as the launcher would, so the start-up path
        // that loads the account runs.
        Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        SettingsActivity settings = SettingsScreen.open(Screens.next(SlideStackActivity.class));
        ThreadPreferenceActivity threads = SettingsScreen.openRow(settings, "threads", ThreadPreferenceActivity.class);
        // The preference key is built from a MailboxProfile for the account, so it matches the key
        // the threads screen uses.
        String key = ThreadPreferenceActivity.getThreadPreferenceKey(new MailboxProfile("alice@example.com"));
        assertTrue(Screens.waitFor(() -> ((TwoStatePreference) threads.findPreference(key)).isChecked()));
    }
}
