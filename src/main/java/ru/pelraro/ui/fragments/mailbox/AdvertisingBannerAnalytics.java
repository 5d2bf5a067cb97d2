/*
 * Formats a banner for analytics as the lower-cased type of its current provider, or as an empty
 * string when no provider is set. isEnabled always returns false.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.analytics.Formatter;
import ru.pelraro.data.entities.AdvertisingBanner;

public class AdvertisingBannerAnalytics implements Formatter<AdvertisingBanner> {
    @Override
    public String format(AdvertisingBanner value) {
        return value.getCurrentProvider() != null
                ? value.getCurrentProvider().getBannerType().toString().toLowerCase() : "";
    }

    public boolean isEnabled() {
        return false;
    }
}
