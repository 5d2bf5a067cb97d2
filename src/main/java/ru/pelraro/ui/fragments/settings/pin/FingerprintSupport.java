/*
 * Tells whether the device can check a fingerprint, and treats any runtime failure from the reader
 * manager as "no".
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Whether the device can check a fingerprint: it has a reader and at least one finger enrolled.
 */
public final class FingerprintSupport {

    private FingerprintSupport() {
    }

    /**
     * Both checks must pass: a reader with no enrolled finger gives false. Any RuntimeException
     * from creating or querying the manager also gives false, so callers never need a try block.
     */
    public static boolean isAvailable(Context context) {
        try {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
