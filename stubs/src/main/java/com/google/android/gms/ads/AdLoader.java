// Stand-in for Google Mobile Ads' AdLoader (Play services ads are not here): a load always ends in "no fill"
// through the AdListener handed in.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        NoFill.report(listener);
    }

    public static final class Builder {
        private AdListener listener;

        /**
         * The context, ad unit id, native ad listener, options and correlator are ignored here;
         * only the AdListener is kept.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withCorrelator(Correlator correlator) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
