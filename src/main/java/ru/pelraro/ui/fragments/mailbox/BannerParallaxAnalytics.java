/*
 * Labels a banner holder as "parallax" for analytics when it is a parallax holder, and as an empty
 * string otherwise. isEnabled always returns false.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class BannerParallaxAnalytics implements Formatter<BannersAdapter.BannerHolder> {
    @Override
    public String format(BannersAdapter.BannerHolder value) {
        return value instanceof BannersAdapter.ParallaxBannerHolder ? "parallax" : "";
    }

    public boolean isEnabled() {
        return false;
    }
}
