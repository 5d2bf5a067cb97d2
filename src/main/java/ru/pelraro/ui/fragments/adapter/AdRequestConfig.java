/*
 * Collects ad targeting and turns it into a PublisherAdRequest. The map entries are added as
 * multi-value targeting first, then each pair as a single value. A test device is added only when
 * a non-empty id was set. The builder starts with empty collections, so createRequest works even
 * if no with* method was called.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdRequestConfig {

    private final Map<String, List<String>> targeting;
    private final List<Pair<String, String>> pairs;
    private final String testDeviceId;

    /**
     * The collections are kept by reference, so changes the caller makes to them afterwards show
     * up in later requests.
     */
    private AdRequestConfig(AdRequestConfigBuilder builder) {
        this.pairs = builder.pairs;
        this.targeting = builder.targeting;
        this.testDeviceId = builder.testDeviceId;
    }

    public static AdRequestConfigBuilder builder() {
        return new AdRequestConfigBuilder();
    }

    public PublisherAdRequest createRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (Map.Entry<String, List<String>> entry : targeting.entrySet()) {
            builder.addCustomTargeting(entry.getKey(), entry.getValue());
        }
        for (Pair<String, String> pair : pairs) {
            builder.addCustomTargeting(pair.first, pair.second);
        }
        if (!TextUtils.isEmpty(testDeviceId)) {
            builder.addTestDevice(testDeviceId);
        }
        return builder.build();
    }

    public static final class AdRequestConfigBuilder {
        /**
         * Passing null to withPairs or withTargeting would make createRequest fail while
         * iterating.
         */
        private List<Pair<String, String>> pairs = Collections.emptyList();
        private Map<String, List<String>> targeting = Collections.emptyMap();
        private String testDeviceId = "";

        private AdRequestConfigBuilder() {
        }

        public AdRequestConfigBuilder withPairs(List<Pair<String, String>> pairs) {
            this.pairs = pairs;
            return this;
        }

        public AdRequestConfigBuilder withTargeting(Map<String, List<String>> targeting) {
            this.targeting = targeting;
            return this;
        }

        public AdRequestConfigBuilder withTestDevice(String testDeviceId) {
            this.testDeviceId = testDeviceId;
            return this;
        }

        public AdRequestConfig build() {
            return new AdRequestConfig(this);
        }
    }
}
