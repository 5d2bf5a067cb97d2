package ru.pelraro.ui.fragments.mailbox;

import com.google.android.gms.ads.AdActivity;

import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

/**
 * Ad activity that finishes itself when it leaves the foreground.
 */
public class GoogleInterstitialActivity extends AdActivity implements StackedActivityLifecycleHandler.ForegroundAware {

    @Override
    public void onEnterForeground() {
    }

    @Override
    public void onLeaveForeground() {
        // The check avoids a second finish call when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
