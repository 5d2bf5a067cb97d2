/*
 * Colors the ad mark label of a labeled banner holder with the text color of the banner's current
 * provider, and shows or hides it.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import android.support.annotation.NonNull;
import android.view.View;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class AdMarkBinder implements BannerBinder<BannersAdapter.LabeledBannerHolder>{

    @NonNull
    private final AdvertisingBanner banner;
    /**
     * Stays visible unless withVisibility is called before bind; the setter returns this, so it
     * chains after create.
     */
    private int visibility = View.VISIBLE;

    private AdMarkBinder(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static AdMarkBinder create(@NonNull AdvertisingBanner banner) {
        return new AdMarkBinder(banner);
    }

    public AdMarkBinder withVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public void bind(BannersAdapter.LabeledBannerHolder holder) {
        holder.labelView.setTextColor(banner.getCurrentProvider().getAdMarkTextColor());
        holder.labelView.setVisibility(visibility);
    }

}
