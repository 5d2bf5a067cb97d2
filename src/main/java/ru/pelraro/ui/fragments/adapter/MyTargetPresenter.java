/*
 * Binding only logs and reports a data reset through the optional listener. shouldShow always
 * returns false, and getSourceName labels the banner as coming from MyTarget.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * List banner served by the myTarget network. The network's SDK is not part of this build, so
 * every request comes back without an ad: the banner is reported reset and leaves the list.
 */
@LogConfig(logLevel = Level.D, logTag = "MyTargetPresenter")
public class MyTargetPresenter extends AdBanner<BannersAdapter.TextBannerHolder> {

    private static final Log LOG = Log.getLog(MyTargetPresenter.class);

    @Nullable
    private final AdsDataListener listener;

    public MyTargetPresenter(Context context, AdvertisingBanner banner, AdLocation.Type locationType,
                             @Nullable AdsDataListener listener) {
        super(context, banner, locationType);
        this.listener = listener;
    }

    @Override
    protected void onBind() {
        LOG.d("no fill for " + getBanner());
        if (listener != null) {
            // The reset is sent on every bind, so a listener gets one call for each bind of this
            // banner.
            listener.onDataReset();
        }
    }

    @Override
    protected String getSourceName() {
        return "MyTarget";
    }

    @Override
    public boolean shouldShow() {
        // Always false, so any caller that checks this will not show the banner.
        return false;
    }
}
