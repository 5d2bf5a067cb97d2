package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.config.ConfigurationProvider;

/**
 * Tells which urls are trusted with the account's credentials: those matching one of the
 * configuration's trusted url patterns, each under a type name.
 */
public class AccountTokens {

    private final Context context;

    public AccountTokens(Context context) {
        this.context = context;
    }

    /**
     * The type of the trusted url pattern that the whole url matches; null when it matches none.
     */
    @Nullable
    public String getUrlType(@Nullable String url) {
        if (url == null) {
            return null;
        }
        Map<String, Pattern> trustedUrls = ConfigurationProvider.getProvider(context).getConfiguration().getTrustedUrlsMapView();
        for (Map.Entry<String, Pattern> entry : trustedUrls.entrySet()) {
            if (entry.getValue().matcher(url).matches()) {
                return entry.getKey();
            }
        }
        return null;
    }
}
