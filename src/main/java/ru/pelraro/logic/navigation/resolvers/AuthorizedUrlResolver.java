/*
 * Rewrites a link into a tokenised redirect URL when the CONTEXT_G feature is on and a clicker
 * token exists for the current login; otherwise it returns null. The base URL comes from the link
 * config's title, and the original URL is passed along as a query parameter. Device and
 * advertising identifiers are appended before the result is wrapped in a UrlAction.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.cmd.server.AdvertisingInfo;
import ru.pelraro.deviceinfo.DeviceInfoCollector;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.ClickerTokenManager;
import ru.pelraro.logic.navigation.ClickerTokenStore;
import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.UrlAction;

public class AuthorizedUrlResolver extends ResolverBase {
    public AuthorizedUrlResolver(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        CommonDataManager dataManager = CommonDataManager.getInstance(getContext());
        if (dataManager.isFeatureEnabled(FeatureRule.CONTEXT_G, getContext())) {
            ClickerTokenStore clicker = ClickerTokenManager.from(getContext());
            Configuration.LinkConfig config = ConfigurationProvider.getProvider(getContext()).getConfiguration().getLinkConfig();

            String email = dataManager.getCurrentLogin();
            // The token is looked up by the current login, and a null or empty token makes the
            // resolver return null.
            String token = clicker.findToken(email);
            if (!TextUtils.isEmpty(token)) {
                // Parameters are appended in the order autogen_token, email, url, android_id.
                // appendQueryParameter encodes each value, so the original url travels as a single
                // parameter.
                Uri uri = Uri.parse(config.getTitle())
                        .buildUpon()
                        .appendQueryParameter("autogen_token", token)
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("url", url)
                        .appendQueryParameter("android_id", new DeviceInfoCollector().getAndroidId(getContext())).build();
                String adId = AdvertisingInfo.getAdvertisingId(getContext());
                // advertising_id is added only when an ID is available; a null or empty ID leaves
                // it out.
                if (!TextUtils.isEmpty(adId)) {
                    uri = uri.buildUpon().appendQueryParameter("advertising_id", adId).build();
                }
                // This is "true" only when isAdsEnabled returns exactly "1"; any other value,
                // including null, gives "false".
                uri = uri.buildUpon().appendQueryParameter("advertising_tracking_enabled",
                        Boolean.toString("1".equals(AdvertisingInfo.isAdsEnabled(getContext()))))
                        .build();
                return new UrlAction(uri.toString());
            }
        }
        return null;
    }
}
