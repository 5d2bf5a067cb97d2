/*
 * Facebook interstitial ad screen that closes itself when told it has left the foreground, unless
 * it is already finishing; entering the foreground does nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.facebook.ads.InterstitialAdActivity;

import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

public class FbInterstitial extends InterstitialAdActivity
    implements StackedActivityLifecycleHandler.ForegroundAware {

    @Override
    public void onEnterForeground() {

    }

    @Override
    public void onLeaveForeground() {
        if (!isFinishing()) {
            finish();
        }
    }
}
