/*
 * Settings screen for app protection: PIN on/off, change PIN, lock timeout, fingerprint and
 * screenshots. PIN, fingerprint and timeout state live in the PinCallback from CommonDataManager,
 * and changes to the rows are written there. Turning the PIN on goes through PinChangeActivity,
 * and the checkbox is ticked only when the SET_PIN result comes back OK. The fingerprint row stays
 * only when the permission is granted and the hardware is available; on Android M and later the
 * permission is requested at runtime and handled in onRequestPermissionsResult.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.SnackbarMessage;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ListPreference;
import ru.pelraro.ui.fragments.settings.PushSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.DeviceRotationUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "ProtectionSettingsActivity")
public class ProtectionSettingsActivity extends BaseSettingsActivity {

    private static final Log LOG = Log.getLog(ProtectionSettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.protection_preference);
        // Uses the same title rule as the settings row that opens this screen.
        setTitle(PinProtectionPreference.getTitleResId(this));
        loadPinLockTimeout();
        setupPreferenceListeners();
        setPinEnabledCheckbox(isPinEnabled(this));
        // Granted: keep and fill the row. Below M the permission is fixed at install time, so not
        // granted means the row is removed. On M and later a runtime request is made.
        if (Permission.USE_FINGERPRINT.isGranted(this)) {
            updateFingerprintPreference(true);

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            updateFingerprintPreference(false);

        } else {
            Permission.USE_FINGERPRINT.request(this, RequestCode.GET_FINGERPRINT_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.GET_FINGERPRINT_PERMISSION.id()) {
            // an interrupted permission request delivers no results
            updateFingerprintPreference(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Removing the row makes later findPreference lookups for it return null, which is why
     * disablePin checks for null. Listeners were attached before this runs.
     */
    private void updateFingerprintPreference(boolean isFingerprintGranted) {
        CheckBoxPreference fingerprint = (CheckBoxPreference) findPreference("app_protection_fingerprint_enable");
        if (isFingerprintGranted && FingerprintSupport.isAvailable(this)) {
            fingerprint.setChecked(isFingerprintAllowed(getApplicationContext()));

        } else {
            getPreferenceScreen().removePreference(fingerprint);
        }
    }

    /**
     * Despite its name, returns the PinCallback from CommonDataManager, which holds the PIN,
     * timeout and fingerprint flag.
     */
    private PinCallback getPinStorage() {
        CommonDataManager dataManager = CommonDataManager.getInstance(this);
        return dataManager.getPinCallback();
    }

    private void setupPreferenceListeners() {
        final android.preference.CheckBoxPreference screenshotsPreference = (android.preference.CheckBoxPreference) findPreference("allow_screenshots");
        screenshotsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Allowing screenshots means not blocking them, hence the negation.
                DeviceRotationUtils.setScreenshotsBlocked(ProtectionSettingsActivity.this, !(Boolean) newValue);
                return true;
            }
        });

        findPreference("app_protection_pin_enable").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false leaves the checkbox unticked until onActivityResult sees SET_PIN
                // with RESULT_OK.
                if ((Boolean) newValue) {
                    openSetPinScreen();
                    return false;

                } else {
                    disablePin();
                    // setChecked stores the value without calling the screenshots change listener
                    // above.
                    screenshotsPreference.setChecked(true);
                    return true;
                }
            }

        });
        findPreference("app_protection_pin_change").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openChangePinScreen();
                return true;
            }
        });
        findPreference("app_protection_pin_lock_timeout").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The list value is a PinExpiredTimeout constant name; getTimeoutSummary passes it
                // to valueOf, which throws for any other string.
                String newTimeout = (String) newValue;
                setPinLockTimeout(newTimeout);
                preference.setSummary(getTimeoutSummary(newTimeout));
                resetPinValidation();
                return true;
            }
        });
        CheckBoxPreference fingerprintPreference = (CheckBoxPreference) findPreference("app_protection_fingerprint_enable");
        fingerprintPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                getPinStorage().setFingerprintEnabled((Boolean) newValue);
                return true;
            }
        });
    }

    private void openSetPinScreen() {
        Intent intent = new Intent(this, PinChangeActivity.class);
        intent.setAction("action_set_pin");
        intent.putExtra("pin_change_extra_key_title", R.string.set_pin);
        startActivityForResult(intent, RequestCode.SET_PIN.id());
    }

    /**
     * Clears the stored PIN and unticks fingerprint if that row still exists. It then reloads the
     * timeout from PinValidationService, refreshes the notification and announces public mode.
     */
    private void disablePin() {
        getPinStorage().clearPin();
        CheckBoxPreference preference = (CheckBoxPreference) findPreference("app_protection_fingerprint_enable");
        if (preference != null) {
            preference.setChecked(false);
        }
        loadPinLockTimeout();
        showPrivacyNotification(true);
    }

    private void openChangePinScreen() {
        Intent intent = new Intent(this, PinChangeActivity.class);
        // Uses the same action as setting a PIN but requests CHANGE_PIN, a code that
        // onActivityResult does not act on.
        intent.setAction("action_set_pin");
        intent.putExtra("pin_change_extra_key_title", R.string.change_pin);
        startActivityForResult(intent, RequestCode.CHANGE_PIN.id());

    }

    /**
     * Static so PinProtectionPreference can decide what to open. It reads through the application
     * context so any Context works.
     */
    public static boolean isPinEnabled(Context context) {
        Context application = context.getApplicationContext();
        LOG.d("isPinEnabled, application =" + application);
        PinCallback pinStorage = CommonDataManager.getInstance(application).getPinCallback();
        LOG.d("isPinEnabled, storage =" + pinStorage);
        return pinStorage.isPinEnabled();
    }

    public static boolean isScreenshotsAllowed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset value counts as allowed.
        return prefs.getBoolean("allow_screenshots", true);
    }

    public static boolean isFingerprintAllowed(Context context) {
        CommonDataManager dataManager = CommonDataManager.getInstance(context.getApplicationContext());
        return dataManager.getPinCallback().isFingerprintEnabled();
    }

    private void loadPinLockTimeout() {
        PinValidationService.PinExpiredTimeout timeout = PinValidationService.getPinExpiredTimeout(this);
        ListPreference lockTimeoutPreference = (ListPreference) findPreference("app_protection_pin_lock_timeout");
        // The list value is the enum constant's name, and the summary is derived from that same
        // value.
        lockTimeoutPreference.setValue(timeout.name());
        lockTimeoutPreference.setSummary(getTimeoutSummary(lockTimeoutPreference.getValue()));

    }

    private String getTimeoutSummary(String timeout) {
        return PinValidationService.PinExpiredTimeout.valueOf(timeout).getSummary(this);
    }

    private void resetPinValidation() {
        // Same validate call the PIN fragments make after a successful entry.
        Locator.from(this).locate(PinValidationService.class).validate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed set-PIN flow leaves the checkbox unticked, because its change
        // listener returned false.
        if (RequestCode.from(requestCode) == RequestCode.SET_PIN && resultCode == Activity.RESULT_OK) {
            setPinEnabledCheckbox(true);
            resetPinValidation();
            showPrivacyNotification(false);
        }
    }

    /**
     * The notification is refreshed so it follows the new privacy mode. publicMode is true after
     * disabling the PIN and false after setting one.
     */
    private void showPrivacyNotification(boolean publicMode) {
        NotificationHandler.from(this).refreshNotification();
        showPrivacySnackbar(getString(publicMode ? R.string.notification_privacy_set_to_public :
                R.string.notification_privacy_set_to_secret));
    }

    private void showPrivacySnackbar(String message) {
        // The snackbar action opens push settings with the key, title and default value extras
        // that screen reads.
        View.OnClickListener snackbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProtectionSettingsActivity.this, PushSettingsActivity.class);
                intent.putExtra("extra_key", "push");
                intent.putExtra("extra_title", getString(R.string.mapp_set_notif));
                intent.putExtra("extra_default_value", getResources().getBoolean(R.bool.push_preference_default));
                startActivity(intent);
            }
        };
        showSnackbar(new SnackbarMessage().setMessage(message).setAction(getString(R.string.settings_label), snackbarClickListener).setDuration(1500));
    }

    private void setPinEnabledCheckbox(boolean enabled) {
        ((CheckBoxPreference) findPreference("app_protection_pin_enable")).setChecked(enabled);
    }

    private void setPinLockTimeout(String newTimeout) {
        getPinStorage().setLockTimeout(newTimeout);
    }
}
