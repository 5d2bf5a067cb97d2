/*
 * Tracks whether the app's PIN counts as entered, based on foreground and background transitions
 * and a user-chosen lock timeout. While the app is in the foreground after validate, a timer saves
 * the current time to default SharedPreferences every 30 seconds. On background the time is saved
 * once more and an expiry timer clears the flag after the timeout. On foreground the saved time
 * and timeout decide again whether the flag holds. Timers run on their own threads, which is why
 * the flag is volatile.
 */
package ru.pelraro.util.pin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.TimeUtils;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class PinValidationService {
    private Context context;
    private Timer lockTimer;
    private Timer expiryTimer;
    /**
     * Written by Timer threads and read by callers on other threads.
     */
    private volatile boolean pinValidated;
    private TimeUtils.Clock clock;

    public PinValidationService(Context context) {
        this.context = context.getApplicationContext();
        clock = new TimeUtils.Clock();
    }

    public LifecycleCallbacks createLifecycleCallbacks() {
        return new LifecycleCallbacks();
    }

    /**
     * For example, with MIN5 (300000 ms), a saved time of 1000000 and a current time of 1200000,
     * the check falls inside the window and validate() runs. A current time of 1400000 clears the
     * flag. A time earlier than the saved one also clears it, as does the -99 default when nothing
     * was saved. When the current time is exactly saved time plus timeout, neither branch runs and
     * the flag is left unchanged.
     */
    public void onAppForeground() {
        PinValidationService.PinExpiredTimeout timeout = getPinExpiredTimeout(context);
        long lastEnteredTime = getLastEnteredTime(this.context);
        long now = clock.getCurrentTime();
        if (timeout == PinValidationService.PinExpiredTimeout.IMMEDIATELY ||
                now < lastEnteredTime ||
                now > lastEnteredTime + timeout.getTimeout()) {
            pinValidated = false;
        } else if (now < lastEnteredTime + timeout.getTimeout()) {
            validate();
        }
    }

    public boolean isPinValidated() {
        return pinValidated;
    }

    public void validate() {
        pinValidated = true;
        startRevalidationTimer();
    }

    /**
     * The delay of 0 saves the time at once, and later saves keep it at most 30 s behind real time
     * while in the foreground.
     */
    private void startRevalidationTimer() {
        cancelTimers();
        lockTimer = new Timer();
        lockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveLastEnteredTime(context, clock.getCurrentTime());
            }
        }, 0, 30 * 1000);//save last entered time every 30 secs if pin is now entered
    }

    public void onAppBackground() {
        // Stops the foreground save timer first, so it cannot overwrite the time saved below.
        cancelTimers();
        if (isPinValidated()) {
            saveLastEnteredTime(context, clock.getCurrentTime());

            expiryTimer = new Timer();
            PinValidationService.PinExpiredTimeout timeout = getPinExpiredTimeout(context);
            if (timeout == PinValidationService.PinExpiredTimeout.IMMEDIATELY) {
                pinValidated = false;
            } else {
                // The expiry timer only clears the flag; once foreground returns, onAppForeground
                // recomputes it from the saved time.
                expiryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        pinValidated = false;
                    }
                }, timeout.getTimeout());
            }
        }
    }

    /**
     * Timer.cancel discards scheduled tasks; each timer is then set to null, so a new Timer is
     * created next time.
     */
    private void cancelTimers() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    public class LifecycleCallbacks implements StackedActivityLifecycleHandler.ForegroundListener {
        @Override
        public void onBackground(Activity activity) {
            onAppBackground();
        }

        @Override
        public void onForeground(Activity activity) {
            onAppForeground();
        }
    }

    /**
     * A null setting falls back to MIN1, and any other value must match an enum name or valueOf
     * throws.
     */
    public static PinExpiredTimeout getPinExpiredTimeout(Context context) {
        String value = CommonDataManager.getInstance(context).getPinCallback().getLockTimeout();
        return value == null ? PinExpiredTimeout.MIN1 : PinExpiredTimeout.valueOf(value);
    }

    public static long getLastEnteredTime(Context context) {
        // The -99 default sits far in the past, so a missing record always fails the foreground
        // check.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("app_protection_pin_last_entered_time", -99);
    }

    public static void saveLastEnteredTime(Context context, long date) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("app_protection_pin_last_entered_time", date);
        edit.apply();
    }

    public enum PinExpiredTimeout {
        IMMEDIATELY(R.string.lock_immediately, 0),
        MIN1(R.string.lock_1min, 60 * 1000),
        MIN5(R.string.lock_5min, 5 * 60 * 1000),
        MIN15(R.string.lock_15min, 15 * 60 * 1000),
        MIN30(R.string.lock_30min, 30 * 60 * 1000);

        private final int mStringId;
        private final long mTimeout;

        PinExpiredTimeout(int stringId, long timeout) {
            mStringId = stringId;
            mTimeout = timeout;
        }

        public String getSummary(Context context) {
            // The timeout label is lowercased and inserted into the summary format string.
            return context.getString(R.string.pin_lock_timeout_summary, context.getString(mStringId).toLowerCase());
        }

        public long getTimeout() {
            return mTimeout;
        }
    }

}
