/*
 * Supplies the scheme and host for mail API urls, on top of the preference-backed host logic of
 * PreferenceHostProvider. It adds the account's ApiConfig query parameters to every url it builds.
 * Hosts pairs each API with default scheme and host resources, and the convenience constructor
 * picks between a primary and an alternate entry.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.network.DefaultRequestOptions;
import ru.pelraro.network.PreferenceHostProvider;

/**
 * Host provider of the mail API requests: the host comes from the preferences of its name (with
 * the default from resources), and the account's ApiConfig adds its query parameters to every
 * url.
 */
public class MailHostProvider extends PreferenceHostProvider {

    /**
     * The default scheme and host resources of each API. An alternate host shares the preference
     * name of its primary host, so its defaults are the same resources.
     */
    public enum Hosts {
        /**
         * Each alternate entry points at the same resources as its primary entry.
         */
        LEGACY(R.string.mail_api_defualt_scheme, R.string.mail_api_default_host),
        LEGACY_ALT(R.string.mail_api_defualt_scheme, R.string.mail_api_default_host),
        LEGACY_MPOP(R.string.mail_api_defualt_scheme, R.string.mail_api_default_host),
        LEGACY_MPOP_ALT(R.string.mail_api_defualt_scheme, R.string.mail_api_default_host),
        TORNADO(R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host),
        TORNADO_ALT(R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);

        @StringRes
        private final int mSchemeRes;
        @StringRes
        private final int mHostRes;

        Hosts(@StringRes int schemeRes, @StringRes int hostRes) {
            mSchemeRes = schemeRes;
            mHostRes = hostRes;
        }
    }

    private final ApiConfig mConfig;

    public MailHostProvider(Context context, String name, @StringRes int schemeRes, @StringRes int hostRes, Bundle bundle,
                            RequestOptions options, ApiConfig config) {
        // The config is stored after super returns, so appendPlatformParams must not be reached
        // from the parent constructor while mConfig is still null.
        super(context, name, schemeRes, hostRes, bundle, options);
        mConfig = config;
    }

    /**
     * Uses the primary host's defaults; the alternate takes over only where the primary has no
     * default host.
     */
    public MailHostProvider(Context context, String name, Hosts host, Hosts alternateHost, ApiConfig config) {
        // pick runs twice with the same arguments, so both resources come from the same entry. The
        // bundle is null and the request options are fixed.
        this(context, name, pick(context, host, alternateHost).mSchemeRes, pick(context, host, alternateHost).mHostRes, null,
                new DefaultRequestOptions(true, true, true), config);
    }

    private static Hosts pick(Context context, Hosts host, Hosts alternateHost) {
        // Example: with host TORNADO whose host resource is empty, TORNADO_ALT's resources are
        // used. A non-empty resource keeps the primary entry.
        return context.getString(host.mHostRes).isEmpty() ? alternateHost : host;
    }

    public ApiConfig getConfig() {
        return mConfig;
    }

    @Override
    protected void appendPlatformParams(Uri.Builder builder) {
        super.appendPlatformParams(builder);
        // The parent's platform parameters go first and the config's query parameters follow, on
        // the same builder.
        mConfig.appendQuery(builder);
    }
}
