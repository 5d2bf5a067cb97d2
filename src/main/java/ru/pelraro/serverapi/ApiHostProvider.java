/*
 * Extends MailHostProvider with the legacy host pair, and adds the app's source values as query
 * parameters to every url built with platform params.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Host provider of the mail API hosts under its own name, whose urls also say where the app came
 * from: "current" (the store it runs from now) and "first" (the distributor it was first
 * installed from). By default both come from the account config.
 */
public class ApiHostProvider extends MailHostProvider {

    /**
     * Kept here to build the per-name preference keys.
     */
    private final String name;

    public ApiHostProvider(Context context, String name, ApiConfig config) {
        super(context, name, Hosts.LEGACY, Hosts.LEGACY_ALT, config);
        this.name = name;
    }

    public String getCurrentSource() {
        // Both sources are read from the ApiConfig on every call.
        return getConfig().getUserAgent();
    }

    public String getFirstSource() {
        return getConfig().getToken();
    }

    /**
     * A name of "x" gives ru.pelraro.preference_current_source_x, so providers with different
     * names keep separate values.
     */
    protected String getCurrentSourceKey() {
        return "ru.pelraro.preference_current_source_" + name;
    }

    protected String getFirstSourceKey() {
        return "ru.pelraro.preference_first_source_" + name;
    }

    @Override
    protected void appendPlatformParams(Uri.Builder builder) {
        // The parent's platform params are added first, the sources after them.
        super.appendPlatformParams(builder);
        appendSource(builder, "current", getCurrentSource());
        appendSource(builder, "first", getFirstSource());
    }

    private static void appendSource(Uri.Builder builder, String name, String value) {
        // A null or empty source is left out rather than sent as an empty parameter.
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }
}
