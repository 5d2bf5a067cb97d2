/*
 * Binds an externally provided text banner into its row. It clears the row's own click handler,
 * attaches the container view, resets the holder's extras, then starts the ad load and the
 * timeout. onBind simply delegates to bindViews.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;

public abstract class ClickableBannerBinder<T extends BannersAdapter.TextBannerHolder> extends ExternalProviderBannerBinder<T> {

    protected ClickableBannerBinder(Context context,
                                    AdvertisingBanner banner,
                                    AdLocation.Type placement,
                                    AdsDataListener refreshable) {
        super(context, banner, placement, refreshable);
    }

    @Override
    protected void onBind() {
        bindViews();
    }

    @Override
    protected void bindViews() {
        // Nothing is bound or loaded until a holder is present.
        if (getHolder()!= null) {
            getHolder().baseView.setOnClickListener(null);
            attachContainerView(getHolder().itemRoot, getHolder());
            getHolder().clearExtras();
            // requestLoad loads only once per binder, while startTimeout posts the timeout again
            // on every bind.
            requestLoad();
            startTimeout();
        }
    }
}
