// Stand-in for the myTarget ad SDK' CustomParams (not used here): targeting values kept with the ad.
package com.my.target.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomParams {
    private final Map<String, String> customParams = new LinkedHashMap<>();
    private String[] emails;

    public void setEmails(String[] emails) {
        this.emails = emails;
    }

    public void setCustomParam(String key, String value) {
        customParams.put(key, value);
    }
}
