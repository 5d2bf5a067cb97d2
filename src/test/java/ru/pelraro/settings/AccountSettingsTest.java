package ru.pelraro.settings;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.ui.fragments.settings.AuthTypePreferenceActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

/**
 * The account entries of the settings screen: the login type, the account's deletion and its avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb", "avatar");

    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        // The start's configuration load, against this server, whose configuration offers the login type setting.
        InitConfigurationRepoManager.getManager(RuntimeEnvironment.getApplication()).startCheck();
        Screens.waitFor(() -> ConfigurationProvider.getProvider(RuntimeEnvironment.getApplication()).getConfiguration()
                .isAuthTypePreferenceEnabled());
        settings = SettingsScreen.open("alice@example.com", "alice-pass");
    }

    @Test
    public void tickingTheLoginByCodeChangesTheLoginTypeOnTheServer() throws Exception {
        AuthTypePreferenceActivity loginType = SettingsScreen.openRow(settings, "auth_type_change", AuthTypePreferenceActivity.class);
        String key = "pref_key_code_auth_enabled_alice@example.com";
        CheckBoxPreference byCode = (CheckBoxPreference) loginType.findPreference(key);
        Screens.waitFor(byCode::isEnabled);

        SettingsScreen.tap(loginType, key);

        Screens.waitFor(byCode::isChecked);
        assertEquals("sms", new JSONObject(SignedIn.call("/cgi-bin/auth_type?Login=alice@example.com", null))
                .getString("auth_type"));
    }
}
