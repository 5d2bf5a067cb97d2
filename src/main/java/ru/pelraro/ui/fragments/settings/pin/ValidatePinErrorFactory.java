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
        return create(context, 0);
    }

    /**
     * @param enterCount wrong PINs typed so far; 0 for the first try
     */
    public static PinFragmentBase create(Context context, int enterCount) {
        boolean fingerprint = isFingerprintUsable(context);
        if (enterCount == 0) {
            return fingerprint ? new FingerprintValidatePinFragment() : new ValidatePinFragment();
        }
        return fingerprint ? FingerprintValidatePinErrorFragment.newInstanceWithFingerprint(enterCount)
                : ValidatePinErrorFragment.newInstance(enterCount);
    }

    private static boolean isFingerprintUsable(Context context) {
        return ProtectionSettingsActivity.isFingerprintAllowed(context)
                && Permission.USE_FINGERPRINT.isGranted(context)
                && FingerprintSupport.isAvailable(context);
    }
}
