// Stand-in for Google Mobile Ads' PublisherAdRequest (Play services ads are not here): the targeting of a request.
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<String, List<String>> customTargeting;

    private PublisherAdRequest(Map<String, List<String>> customTargeting) {
        this.customTargeting = Collections.unmodifiableMap(customTargeting);
    }

    @Override
    public String toString() {
        return "PublisherAdRequest" + customTargeting;
    }

    public static final class Builder {
        private final Map<String, List<String>> customTargeting = new LinkedHashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, Collections.singletonList(value));
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        /**
         * The device id is dropped here, so no request is marked as a test request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(customTargeting);
        }
    }
}
