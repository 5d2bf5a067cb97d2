package ru.pelraro.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.my.mail.R;

import ru.pelraro.ui.fragments.settings.pin.PinChangeActivity;
import ru.pelraro.ui.fragments.settings.pin.PinValidateActivity;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.utils.Locator;

/**
 * The PIN lock: set in the protection settings, asked again when the app is opened after the lock time, where a
 * wrong PIN shows the error and the right one lets the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    @Test
    public void aSetPinIsAskedOnOpeningAndOnlyTheRightOneLetsIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<ProtectionSettingsActivity> settingsScreen =
                Robolectric.buildActivity(ProtectionSettingsActivity.class).setup();
        ProtectionSettingsActivity settings = settingsScreen.get();
        CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference("app_protection_pin_enable");
        enable.performClick(settings.getPreferenceScreen());
        ShadowActivity.IntentForResult setPin = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<PinChangeActivity> changeScreen =
                Robolectric.buildActivity(PinChangeActivity.class, setPin.intent).setup();
        type(changeScreen.get(), "1234");
        type(changeScreen.get(), "1234");
        waitFor(changeScreen.get()::isFinishing);
        shadowOf(settings).receiveResult(setPin.intent, shadowOf(changeScreen.get()).getResultCode(), null);
        assertTrue(enable.isChecked());
        assertTrue(ProtectionSettingsActivity.isPinEnabled(settings));

        // The lock set to "immediately"; the user leaves the app and opens it again by a mail link.
        Preference lockTime = settings.findPreference("app_protection_pin_lock_timeout");
        lockTime.getOnPreferenceChangeListener().onPreferenceChange(lockTime, "IMMEDIATELY");
        changeScreen.destroy();
        settingsScreen.pause().stop();
        System.out.println("PinTest: validated after leaving " + Locator.from(settings).locate(PinValidationService.class).isPinValidated() + " timeout " + PinValidationService.getPinExpiredTimeout(settings));
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@example.com"))).setup().get();
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(write).getNextStartedActivityForResult();
        System.out.println("PinTest: validated " + Locator.from(settings).locate(PinValidationService.class).isPinValidated() + " frag " + write.getSupportFragmentManager().getFragments());
        System.out.println("PinTest: asked " + ask.intent + " " + ask.intent.getExtras() + " / " + shadowOf(write).getNextStartedActivityForResult());
        assertEquals(PinValidateActivity.class.getName(), ask.intent.getComponent().getClassName());

        PinValidateActivity pinScreen = Robolectric.buildActivity(PinValidateActivity.class, ask.intent).setup().get();
        type(pinScreen, "0000");
        waitFor(() -> pinScreen.getSupportFragmentManager().findFragmentByTag("VALIDATE_PIN_ERROR_FRAGMENT") != null);
        assertEquals(settings.getString(R.string.error_incorrect_pin),
                ((TextView) pinScreen.findViewById(R.id.title_error)).getText().toString());
        assertEquals(View.VISIBLE, pinScreen.findViewById(R.id.forgot_pin_button).getVisibility());
        assertFalse(pinScreen.isFinishing());

        type(pinScreen, "1234");
        waitFor(pinScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        assertTrue(Locator.from(settings).locate(PinValidationService.class).isPinValidated());
        shadowOf(write).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        Intent next = shadowOf(write).getNextStartedActivity();
        System.out.println("PinTest: after the PIN " + next);
    }

    private static void type(Activity screen, String pin) throws Exception {
        for (char digit : pin.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
