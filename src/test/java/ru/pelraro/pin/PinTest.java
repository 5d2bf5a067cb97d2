/*
 * Exercises the PIN lock through its screens under Robolectric. Enabling the PIN in
 * ProtectionSettingsActivity starts PinChangeActivity for a result; the PIN is typed twice there
 * and the result code is handed back to the settings screen as the system would. pinRefused then
 * asks CommonDataManager.checkAccessibility whether the PIN blocks access, before and after the
 * lock time is set and the app is left. Last, PinValidateActivity is driven with a wrong PIN and
 * then the right one. type presses the digit keys through KEYS and runs the main looper after each
 * PIN.
 */
package ru.pelraro.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.my.mail.R;

import ru.pelraro.MainLooper;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.PinAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.settings.pin.PinChangeActivity;
import ru.pelraro.ui.fragments.settings.pin.PinValidateActivity;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.util.pin.PinValidationService;

/**
 * The PIN lock: set in the protection settings, refused by the app's access check once the user has left the app
 * for longer than the lock time, and asked on the PIN screen, where a wrong PIN shows the error and the right one
 * lets the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Indexed by digit value, so KEYS[3] is the button for 3.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    @Test
    public void aSetPinIsAskedAgainAndOnlyTheRightOneLetsIn() throws Exception {
        ActivityController<ProtectionSettingsActivity> settingsScreen =
                Robolectric.buildActivity(ProtectionSettingsActivity.class).setup();
        ProtectionSettingsActivity settings = settingsScreen.get();
        CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference("app_protection_pin_enable");
        enable.performClick(settings.getPreferenceScreen());
        // The activity the checkbox click asked to start for a result; its intent also opens the
        // change screen below.
        ShadowActivity.IntentForResult setPin = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<PinChangeActivity> changeScreen =
                Robolectric.buildActivity(PinChangeActivity.class, setPin.intent).setup();
        // Typed twice: once to enter the PIN and once to confirm it.
        type(changeScreen.get(), "1234");
        type(changeScreen.get(), "1234");
        MainLooper.waitFor(10_000, changeScreen.get()::isFinishing);
        // Passes the change screen's result code back to the settings screen, which then keeps the
        // checkbox checked.
        shadowOf(settings).receiveResult(setPin.intent, shadowOf(changeScreen.get()).getResultCode(), null);
        assertTrue(enable.isChecked());
        assertFalse(pinRefused());

        // With the lock set to "immediately", leaving the app locks it.
        Preference lockTime = settings.findPreference("app_protection_pin_lock_timeout");
        // The preference's listener is called directly with the value IMMEDIATELY, as if the user
        // had chosen it.
        lockTime.getOnPreferenceChangeListener().onPreferenceChange(lockTime, "IMMEDIATELY");
        changeScreen.destroy();
        // Pausing and stopping the last screen counts as leaving the app; with the immediate lock,
        // access is refused from then on.
        settingsScreen.pause().stop();
        assertTrue(pinRefused());

        // The PIN screen as the app's access processor opens it.
        PinValidateActivity pinScreen = Robolectric.buildActivity(PinValidateActivity.class,
                new Intent(settings, PinValidateActivity.class)).setup().get();
        type(pinScreen, "0000");
        // The error fragment's tag marks that the wrong PIN has been handled; the error text and
        // the forgot-PIN button are checked only after it appears.
        MainLooper.waitFor(10_000, () -> pinScreen.getSupportFragmentManager().findFragmentByTag("VALIDATE_PIN_ERROR_FRAGMENT") != null);
        assertEquals(settings.getString(R.string.error_incorrect_pin),
                ((TextView) pinScreen.findViewById(R.id.title_error)).getText().toString());
        assertEquals(View.VISIBLE, pinScreen.findViewById(R.id.forgot_pin_button).getVisibility());
        // After a wrong PIN the screen stays open and access remains refused.
        assertFalse(pinScreen.isFinishing());
        assertTrue(pinRefused());

        type(pinScreen, "1234");
        MainLooper.waitFor(10_000, pinScreen::isFinishing);
        // The right PIN closes the screen with RESULT_OK and lifts the refusal.
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        assertFalse(pinRefused());
    }

    @Test
    public void openingTheProtectionSettingsKeepsTheOneMinuteLock() {
        // Only creating and showing the settings screen must leave the stored lock time at one
        // minute.
        Robolectric.buildActivity(ProtectionSettingsActivity.class).setup();
        assertEquals(PinValidationService.PinExpiredTimeout.MIN1,
                PinValidationService.getPinExpiredTimeout(RuntimeEnvironment.getApplication()));
    }

    /** Whether the data manager's access check (data manager, PIN, account) stops at the PIN. */
    private static boolean pinRefused() {
        // PinAccessException means the check stopped at the PIN. Any other AccessibilityException,
        // such as having no account in this test, counts as not refused, so only the PIN decides
        // the answer.
        try {
            CommonDataManager.getInstance(RuntimeEnvironment.getApplication()).checkAccessibility();
            return false;
        } catch (PinAccess.PinAccessException e) {
            return true;
        } catch (AccessibilityException noAccount) {
            return false;
        }
    }

    private static void type(Activity screen, String pin) throws Exception {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns the character '7' into index 7; a character that is not a digit
            // gives an index outside KEYS and throws.
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
        // Runs the queued main-thread work so the screen reacts to the keys before the caller
        // checks it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
