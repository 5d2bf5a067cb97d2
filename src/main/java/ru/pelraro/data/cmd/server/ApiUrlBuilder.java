/*
 * Builds mail API URLs on top of PreferenceHostProvider, falling back to the mail API default
 * scheme and host resources. The platform parameters gain two app source values, and the device id
 * is left out.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.util.analytics.Distributors;

public class ApiUrlBuilder extends PreferenceHostProvider {

    public ApiUrlBuilder(Context context, String host) {
        super(context, host, R.string.mail_api_defualt_scheme, R.string.mail_api_default_host);
    }

    @Override
    protected void appendPlatformParams(Uri.Builder builder) {
        // Calling super first keeps the base platform parameters, and the two source parameters
        // are appended after them.
        super.appendPlatformParams(builder);
        builder.appendQueryParameter("current_app_source", "google")
                .appendQueryParameter("first_app_source", Distributors.getFirstDistributor(getContext()).getName());
    }

    @Override
    protected boolean shouldAppendDeviceId() {
        return false;
    }
}
