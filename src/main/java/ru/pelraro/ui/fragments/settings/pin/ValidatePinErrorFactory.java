/*
 * Chooses the PIN check step, with or without fingerprint unlock, based on the fingerprint
 * setting, the permission and the device's support.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;

import ru.pelraro.logic.content.Permission;

/**
 * Picks the PIN check step: with or without the fingerprint reader, first try or after wrong
 * PINs.
 */
public final class ValidatePinErrorFactory {

    private ValidatePinErrorFactory() {
    }

    public static PinFragmentBase create(Context context) {
        return isFingerprintUsable(context) ? new FingerprintValidatePinFragment() : new ValidatePinFragment();
    }

    /**
     * The step after a wrong PIN.
     *
     * @param enterCount wrong PINs counted so far by the error step; 0 after the first one
     */
    public static PinFragmentBase create(Context context, int enterCount) {
        // The count is passed on unchanged, so the chosen step continues the same count.
        return isFingerprintUsable(context) ? FingerprintValidatePinErrorFragment.newInstanceWithFingerprint(enterCount)
                : ValidatePinErrorFragment.newInstance(enterCount);
    }

    /**
     * All three must hold; if the permission is missing or no finger is enrolled, the plain PIN
     * step is used even with fingerprint unlock switched on.
     */
    private static boolean isFingerprintUsable(Context context) {
        return ProtectionSettingsActivity.isFingerprintAllowed(context)
                && Permission.USE_FINGERPRINT.isGranted(context)
                && FingerprintSupport.isAvailable(context);
    }
}
