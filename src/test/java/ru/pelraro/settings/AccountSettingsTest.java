/*
 * Exercises three account entries of the settings screen against the StandInServer: the login
 * type, account deletion by a code the server sends, and avatar change. The @Before points the app
 * at the server and waits for the start configuration to enable the login type setting. It then
 * opens SettingsActivity, which each test navigates from through SettingsScreen. Results are
 * checked on the screens and also on the server, through SignedIn.call and the server log. The
 * avatar tests share a picker path: forResult finds the start for a result, and cropOfPicked
 * answers it with a stored picture. touch builds multi-finger MotionEvents for the crop view.
 */
package ru.pelraro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.my.mail.R;

import ru.pelraro.Screens;
import ru.pelraro.SignedIn;
import ru.pelraro.StandInServer;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.logic.share.MailFileProvider;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameActivity;
import ru.pelraro.ui.fragments.settings.AuthTypePreferenceActivity;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.view.CropTransformerView;
import ru.pelraro.ui.settings.ChooseAccountActivity;
import ru.pelraro.ui.settings.DeleteAccountActivity;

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
        // Settings opens only after the configuration reports the flag true. Opened earlier, the
        // screen could be built without the auth_type_change row that the first test opens.
        Screens.waitFor(() -> ConfigurationProvider.getProvider(RuntimeEnvironment.getApplication()).getConfiguration()
                .isAuthTypePreferenceEnabled());
        settings = SettingsScreen.open("alice@example.com", "alice-pass");
    }

    @Test
    public void tickingTheLoginByCodeChangesTheLoginTypeOnTheServer() throws Exception {
        AuthTypePreferenceActivity loginType = SettingsScreen.openRow(settings, "auth_type_change", AuthTypePreferenceActivity.class);
        // The preference key ends with the account's address, so each account keeps its own login
        // type setting.
        String key = "pref_key_code_auth_enabled_alice@example.com";
        CheckBoxPreference byCode = (CheckBoxPreference) loginType.findPreference(key);
        // The checkbox must be enabled before the tap, since a tap on a disabled preference
        // changes nothing.
        Screens.waitFor(byCode::isEnabled);

        SettingsScreen.tap(loginType, key);

        Screens.waitFor(byCode::isChecked);
        // Reads the login type from the server directly. The value "sms" proves the tick reached
        // the server, not only the local preference.
        assertEquals("sms", new JSONObject(SignedIn.call("/cgi-bin/auth_type?Login=alice@example.com", null))
                .getString("auth_type"));
    }

    @Test
    public void anAccountIsDeletedWithTheCodeTheServerSends() throws Exception {
        SettingsScreen.tap(settings, "delete_account");
        // Deletion goes through the account chooser first, and only then opens
        // DeleteAccountActivity.
        Screens.next(ChooseAccountActivity.class);
        DeleteAccountActivity delete = Screens.next(DeleteAccountActivity.class);
        assertEquals("alice@example.com", ((TextView) delete.findViewById(R.id.account_email)).getText().toString());
        // A label that contains "null" would mean the name was built from a missing value, so this
        // guards the account name's display.
        assertFalse(((TextView) delete.findViewById(R.id.account_name)).getText().toString().contains("null"));

        delete.findViewById(R.id.delete_account_btn).performClick();
        // The button's dialog is answered with no text, then the screen waits for the code field
        // to show.
        SettingsScreen.answer(null);
        EditText code = (EditText) delete.findViewById(R.id.code_text);
        Screens.waitFor(code::isShown);
        // The code is the last one the server recorded for the delete_account purpose, taken from
        // SettingsScreen.lastCode.
        code.setText(SettingsScreen.lastCode(server, "delete_account"));

        Screens.waitFor(() -> server.log().contains("deleted account alice@example.com"));
        Screens.waitFor(delete::isFinishing);
        // Logging in again with the old password must give the server's "fail" answer, which
        // proves the account is gone on the server.
        assertTrue(SignedIn.call("/cgi-bin/auth", "Login=alice&Domain=example.com&Password=alice-pass").contains("\"fail\""));
    }

    /**
     * The logout that the deletion starts ends after the system has destroyed the finished screen, and opens the
     * start's logout all the same.
     */
    @Test
    public void theDeletionsLogoutOpensTheStartAfterItsScreenIsDestroyed() throws Exception {
        SettingsScreen.tap(settings, "delete_account");
        Screens.next(ChooseAccountActivity.class);
        DeleteAccountActivity delete = Screens.next(DeleteAccountActivity.class);
        delete.findViewById(R.id.delete_account_btn).performClick();
        SettingsScreen.answer(null);
        EditText code = (EditText) delete.findViewById(R.id.code_text);
        Screens.waitFor(code::isShown);
        code.setText(SettingsScreen.lastCode(server, "delete_account"));
        Screens.waitFor(delete::isFinishing);

        // The lifecycle is driven by hand, in the system's order of pause, stop and destroy, so
        // the logout finishes only after the screen is destroyed.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(delete);
        system.callActivityOnStop(delete);
        system.callActivityOnDestroy(delete);
        SplashScreenActivity start = Screens.next(SplashScreenActivity.class);
        // The start screen must be opened by this exact logout action string, not by a plain
        // launch.
        assertEquals("ru.pelraro.mailapp.ACTION_LOGOUT", start.getIntent().getAction());
    }

    /**
     * The name and avatar screen shows the account's avatar; one picked in another app is cropped, uploaded and
     * shown there.
     */
    @Test
    public void anAvatarPickedInAnotherAppIsCroppedUploadedAndShown() throws Exception {
        AccountAvatarAndNameActivity avatars = SettingsScreen.openRow(settings, "name_and_avatar", AccountAvatarAndNameActivity.class);
        ImageView avatar = Screens.waitFor(() -> (ImageView) avatars.findViewById(R.id.account_settings_avatar));
        // The account's avatar as the server draws it.
        Bitmap drawn = Screens.waitFor(() -> avatar.getDrawable() instanceof FileStorage ? ((FileStorage) avatar.getDrawable()).getBitmap() : null);
        avatar.performClick();
        SettingsScreen.pick(avatars.getString(R.string.mapp_attach_select_from_another_app));

        // The chooser offers the device's gallery, which answers with a content uri of the picture picked there.
        ShadowActivity.IntentForResult picker = Screens.waitFor(() -> forResult(avatars));
        // Takes the chooser's record off the application's list of plain starts, so that list does
        // not keep it for a later read.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real request in EXTRA_INTENT. The assertion below checks that some
        // DEFAULT activity answers that inner intent, so the chooser would offer at least one app.
        Intent getContent = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(avatars.getPackageManager().resolveActivity(getContent, PackageManager.MATCH_DEFAULT_ONLY));
        // A 400 by 400 solid blue picture stands for the one picked in the gallery.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);

        CropAvatarActivity crop = cropOfPicked(avatars, picker, bitmap);
        View ok = crop.findViewById(R.id.ok_btn);
        Screens.waitFor(ok::isShown);
        ok.performClick();
        Screens.waitFor(crop::isFinishing);
        // Robolectric does not route results between activities by itself, so the crop's result
        // code and intent are handed to the avatar screen. The request that forResult finds now is
        // the crop screen's start.
        shadowOf(avatars).receiveResult(forResult(avatars).intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Screens.waitFor(() -> server.log().contains("POST /api/v1/user/avatar/upload -> 200"));
        // The avatar shown now is the one uploaded, which the server hands out since.
        Screens.waitFor(() -> avatar.getDrawable() instanceof FileStorage && ((FileStorage) avatar.getDrawable()).getBitmap() != drawn
                && server.log().split("POST /api/v1/user/avatar/upload")[1].contains("GET /pic"));
    }

    /**
     * On the crop screen a pinch ends with the first finger lifted; the other finger then drags the picture by its
     * own way, not by the gap between the fingers.
     */
    @Test
    public void aDragAfterAPinchMovesThePictureByTheFingersWay() throws Exception {
        AccountAvatarAndNameActivity avatars = SettingsScreen.openRow(settings, "name_and_avatar", AccountAvatarAndNameActivity.class);
        Screens.waitFor(() -> (View) avatars.findViewById(R.id.account_settings_avatar)).performClick();
        SettingsScreen.pick(avatars.getString(R.string.mapp_attach_select_from_another_app));
        ShadowActivity.IntentForResult picker = Screens.waitFor(() -> forResult(avatars));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CropAvatarActivity crop = cropOfPicked(avatars, picker, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        Screens.waitFor(crop.findViewById(R.id.ok_btn)::isShown);

        CropTransformerView transformer = (CropTransformerView) crop.findViewById(R.id.image_transformer_view);
        // The crop matrix is read as its nine values, so the translation entries can be compared
        // before and after.
        float[] before = new float[9];
        transformer.getCropArea().getValues(before);
        // Trace: finger 0 goes down at (100,100), and finger 1 at (200,200) with its index shifted
        // into the action. POINTER_UP with index bits 0 lifts finger 0. The MOVE to (210,210) is
        // the remaining finger moving 10 pixels from 200. Measured from the lifted finger's 100,
        // it would be 110.
        touch(transformer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(transformer, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 200);
        touch(transformer, MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 200);
        touch(transformer, MotionEvent.ACTION_MOVE, 210, 210);
        float[] after = new float[9];
        transformer.getCropArea().getValues(after);
        // A tolerance of half a pixel absorbs float rounding of the expected 10-pixel shift.
        assertEquals(10, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.5);
        assertEquals(10, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.5);
    }

    /**
     * The gallery that the picker started answers with a content uri of the picture picked there; the crop screen
     * that the avatar screen opens for it.
     */
    private static CropAvatarActivity cropOfPicked(AccountAvatarAndNameActivity avatars, ShadowActivity.IntentForResult picker,
            Bitmap bitmap) throws Exception {
        // The picture is written into the app's cache dir, where MailFileProvider can hand out a
        // content uri for it. PNG ignores the quality of 100.
        File picture = new File(avatars.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file's content uri is what a gallery returns, and it is delivered to
        // the picker's own request.
        shadowOf(avatars).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(MailFileProvider.getUri(avatars, picture)));
        return Screens.next(CropAvatarActivity.class);
    }

    /**
     * A touch of the view with a finger at each (x, y) given.
     */
    private static void touch(View view, int action, float... xy) {
        // One finger per (x, y) pair. An odd count drops the last value, since the division rounds
        // down.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Finger ids equal their index, so the single finger of a one-pair event always has id
            // 0.
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. metaState, buttonState, deviceId, edgeFlags,
        // source and flags are 0, and the precisions are 1. The event goes through the view's full
        // dispatch, so listeners and onTouchEvent see it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The next screen that the activity started for a result (the system's list also holds plain starts).
     */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Plain starts appear in this list with a negative request code and are skipped. When the
        // list runs out, the loop ends and null is returned.
        while (started != null && started.requestCode < 0) {
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }
}
