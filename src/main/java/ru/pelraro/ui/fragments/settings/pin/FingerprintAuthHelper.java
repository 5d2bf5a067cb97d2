/*
 * Runs a fingerprint read for a PIN screen and keeps the screen's fingerprint button in step with
 * it. The host calls startListening when the screen resumes, and stopListening when it pauses.
 * When the permission is missing, startListening asks for it and returns; the host then passes the
 * result to onRequestPermissionsResult, which starts the read again. The current read's
 * cancellation signal is the shared state: it is set only while a read runs, and is cleared by
 * stopListening or onCanceled.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.widget.Toast;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;

/**
 * Listens to the fingerprint reader while a PIN screen is resumed and reports the outcome to its
 * listener. The screen's fingerprint button shows only where a reader with an enrolled finger
 * exists; on other devices the screen takes the PIN alone.
 */
public class FingerprintAuthHelper {

    /**
     * Read when each callback fires, not when the read starts, so a listener set or cleared
     * mid-read takes effect at once.
     */
    @Nullable
    private FingerprintListener listener;
    @Nullable
    private View button;
    @Nullable
    private CancellationSignal cancellation;

    public void setListener(@Nullable FingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the visibility straight away from the device's support alone; startListening and the
     * permission result may change it later.
     */
    public void setButton(@Nullable View button) {
        this.button = button;
        if (button != null) {
            button.setVisibility(FingerprintSupport.isAvailable(button.getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The order matters: the support check hides the button, a missing permission triggers the
     * request and defers the read, and only then does a new read replace any old one.
     */
    public void startListening(Activity activity) {
        if (!FingerprintSupport.isAvailable(activity)) {
            setButtonVisible(false);
            return;
        }
        if (!Permission.USE_FINGERPRINT.isGranted(activity)) {
            Permission.USE_FINGERPRINT.request(activity, RequestCode.GET_FINGERPRINT_PERMISSION);
            return;
        }
        // Cancels a read still running, so two resumes in a row never leave two reads waiting on
        // the reader.
        stopListening();
        setButtonVisible(true);
        cancellation = new CancellationSignal();
        // Starts the read with no crypto object, no flags and no handler; results reach the
        // callbacks below.
        FingerprintManagerCompat.from(activity).authenticate(null, 0, cancellation,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        if (listener != null) {
                            listener.onFingerprintSuccess();
                        }
                    }

                    // A finger that does not match leaves the reader listening, so the listener
                    // only hears about it and the read goes on.
                    @Override
                    public void onAuthenticationFailed() {
                        if (listener != null) {
                            listener.showProgressDelayed();
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // Our own stopListening ends the read with the cancel code, and that code
                        // is skipped so pausing the screen does not count as the reader giving up;
                        // any other error reaches the listener.
                        if (listener != null && errMsgId != FingerprintManagerCompat_ERROR_CANCELED) {
                            listener.onFingerprintCanceled();
                        }
                    }
                }, null);
    }

    /**
     * FingerprintManager.FINGERPRINT_ERROR_CANCELED: the read was stopped by this helper.
     */
    private static final int FingerprintManagerCompat_ERROR_CANCELED = 5;

    /**
     * Safe to call at any time: with no read running it does nothing, and clearing the signal lets
     * the next startListening start clean.
     */
    public void stopListening() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }

    public void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The reader gave up (too many reads, or it is busy): the PIN is left to type.
     */
    public void onCanceled(Context context) {
        stopListening();
        setButtonVisible(false);
    }

    /**
     * Checks only the first result; an empty result array counts as refused and hides the button.
     */
    public void onRequestPermissionsResult(Activity activity, RequestCode requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode.GET_FINGERPRINT_PERMISSION) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                startListening(activity);
            } else {
                setButtonVisible(false);
            }
        }
    }

    private void setButtonVisible(boolean visible) {
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
