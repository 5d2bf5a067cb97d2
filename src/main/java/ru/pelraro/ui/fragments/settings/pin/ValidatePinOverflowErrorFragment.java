/*
 * Locks PIN entry after too many wrong tries, using a start time stored per screen key in the
 * default preferences. saveLockTime records the start, and isOverflowed tells whether the
 * thirty-second lock still runs. While the fragment is resumed, a timer fires when the lock ends
 * and moves to a fresh check step; pausing cancels the timer, and resuming sets it again from the
 * stored time. Any PIN typed meanwhile only shows the lock message.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

/**
 * Shown after too many wrong PINs: no PIN is taken until the lock time has passed, then the check
 * starts over.
 */
public class ValidatePinOverflowErrorFragment extends PinFragmentBase {

    static final long LOCK_DURATION = 30 * 1000;

    private final Handler handler = new Handler();
    private final Runnable unlock = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                // Checked because the timer may fire after the fragment has been detached, when
                // navigating would fail.
                navigateTo(ValidatePinErrorFactory.create(getContext()));
            }
        }
    };

    public static PinFragmentBase newInstance() {
        return new ValidatePinOverflowErrorFragment();
    }

    /**
     * Takes the wall-clock time now; isOverflowed and onResume count the lock from it.
     */
    public static void saveLockTime(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    private static long getLockTime(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    /**
     * True while the lock saved under the key lasts.
     */
    public static boolean isOverflowed(Context context, String key) {
        long lockTime = getLockTime(context, key);
        long now = System.currentTimeMillis();
        // Locked at 100000 ms, a check at 110000 gives true, and one at 130000 gives false. A
        // stored time of 0 means never locked, and a clock set back before the lock time also
        // gives false.
        return lockTime > 0 && now >= lockTime && now < lockTime + LOCK_DURATION;
    }

    public static boolean shouldShow(Context context, String key) {
        return isOverflowed(context, key);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        showTitleError(R.string.pin_attempts_exceeded);
        getStorage().setPinError(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locked at 100000 and resumed at 110000, this waits 20000 ms; a lock already over gives a
        // negative value, which is clamped to 0, so the step moves on at once.
        long left = getLockTime(getContext(), getLockTimeKey()) + LOCK_DURATION - System.currentTimeMillis();
        handler.postDelayed(unlock, Math.max(0, left));
    }

    @Override
    public void onPause() {
        // Stops the timer so nothing navigates while the screen is paused; onResume sets it again
        // from the stored time.
        handler.removeCallbacks(unlock);
        super.onPause();
    }

    @Override
    public void onPinEntered(PinCode code) {
        showError(R.string.pin_attempts_exceeded);
    }

    @Override
    public String getFragmentTag() {
        return "VALIDATE_PIN_OVERFLOW_ERROR_FRAGMENT";
    }
}
