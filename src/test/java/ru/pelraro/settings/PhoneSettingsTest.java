/*
 * Drives the phone change from the settings screen to the server's stored number. After logging
 * in, the test taps the change-phone row, passes the account chooser and steps through three
 * fragments that replace one another in the phone screen's container: the current phone's code,
 * then the new number, then the new number's code. Both codes are read from the server's log under
 * their purpose, "check_phone" and "change_phone". Each step waits for its fragment first, because
 * the view ids it looks up (code_text, phone, change_phone_button) belong to whichever fragment
 * the container holds.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.ui.fragments.settings.ChangePhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmNewPhoneFragment;
import ru.pelraro.ui.fragments.settings.ConfirmPhoneFragment;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.ui.settings.ChooseAccountActivity;

/**
 * The phone change of the settings screen: the current phone's code, the new phone, its code, and the server has
 * the new phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingsTest {

    @Rule
    public StandInServer server = new StandInServer("auth", "mail_api", "new_mail_api", "config_content", "rb");

    @Test
    public void aPhoneChangeEndsWithTheNewPhoneOnTheServer() throws Exception {
        server.pointAppAt(RuntimeEnvironment.getApplication());
        SettingsActivity settings = SettingsScreen.open("alice@example.com", "alice-pass");
        SettingsScreen.tap(settings, "change_phone_number");
        // The chooser activity is taken first, so the next Screens.next call returns the phone
        // screen started after it.
        Screens.next(ChooseAccountActivity.class);
        AccountPhoneSettingsActivity phoneScreen = Screens.next(AccountPhoneSettingsActivity.class);

        Button change = (Button) phoneScreen.findViewById(R.id.change_phone_button);
        assertEquals(phoneScreen.getString(R.string.phone_settings_change), change.getText().toString());
        change.performClick();
        // The label checked above shows this is the change button before it starts the flow.
        Screens.waitFor(() -> shown(phoneScreen) instanceof ConfirmPhoneFragment);
        ((EditText) phoneScreen.findViewById(R.id.code_text)).setText(SettingsScreen.lastCode(server, "check_phone"));

        // No button is tapped after the first code is typed: entering the code alone has to move
        // the container on to the new-number fragment.
        Screens.waitFor(() -> shown(phoneScreen) instanceof ChangePhoneFragment);
        ((EditText) phoneScreen.findViewById(R.id.phone)).setText("+1 555 000 0042");
        phoneScreen.findViewById(R.id.change_phone_button).performClick();
        Screens.waitFor(() -> shown(phoneScreen) instanceof ConfirmNewPhoneFragment);
        TextView shownPhone = (TextView) phoneScreen.findViewById(R.id.phone);
        // The confirm screen may format the number its own way, so only its last digits are
        // checked, and the text itself is the failure message.
        assertTrue(shownPhone.getText().toString(), shownPhone.getText().toString().endsWith("42"));
        ((EditText) phoneScreen.findViewById(R.id.code_text)).setText(SettingsScreen.lastCode(server, "change_phone"));

        // Typing the second code is the last step: the phone screen finishing marks that the
        // change has gone through.
        Screens.waitFor(phoneScreen::isFinishing);
        JSONObject user = new JSONObject(SignedIn.call("/api/v1/user?token=" + SignedIn.token("alice@example.com"), null));
        // Non-digits are stripped so any formatting the server stores still compares, e.g. "+1 555
        // 000 0042" becomes "15550000042".
        assertEquals("15550000042", user.getJSONObject("body").getString("phone").replaceAll("\\D", ""));
    }

    /**
     * Returns null before any fragment has been added, so the instanceof checks above stay false
     * and waitFor keeps polling.
     */
    private static Fragment shown(AccountPhoneSettingsActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
