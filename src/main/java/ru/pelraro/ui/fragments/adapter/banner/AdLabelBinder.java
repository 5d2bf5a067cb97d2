/*
 * Styles a banner's title view as an ad label from the banner's current provider. A highlighted
 * label gets white text on a badge drawable; otherwise it gets a plain text color and no
 * background. With no current provider the title is left exactly as it was.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class AdLabelBinder implements BannerBinder<BannersAdapter.FacebookBannerHolder>{

    private final AdvertisingBanner banner;
    private final Context context;

    public static AdLabelBinder create(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new AdLabelBinder(banner, context);
    }

    private AdLabelBinder(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        this.banner = banner;
        this.context = context;
    }

    @Override
    public void bind(BannersAdapter.FacebookBannerHolder holder) {
        // Both branches set the text color and the background together. A recycled holder that
        // showed the badge before therefore loses it when the next provider is not highlighted.
        AdsProvider adsProvider = banner.getCurrentProvider();
        if (adsProvider != null) {
            if (adsProvider.isAdLabelHighlighted()) {
                holder.title.setTextColor(Color.WHITE);
                holder.title.setBackground(context.getResources().getDrawable(R.drawable.google_ad_bage_bg));
            } else {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.big_ad_banner_advertisement_text_color));
                holder.title.setBackground(null);
            }
        }
    }

}
