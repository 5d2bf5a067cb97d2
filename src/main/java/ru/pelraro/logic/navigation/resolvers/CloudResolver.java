/*
 * Sends a link to a store page for the cloud app through PlayMarketLinkBuilder, carrying the
 * original URL as a referrer. It returns an IntentAction only when some installed activity can
 * handle that store intent.
 */
package ru.pelraro.logic.navigation.resolvers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.impl.PlayMarketLinkBuilder;
import ru.pelraro.logic.navigation.Segue;
import ru.pelraro.logic.navigation.segues.IntentAction;
import ru.pelraro.utils.safeutils.PackageSafeUtils;

public class CloudResolver extends ResolverBase {
    /**
     * This value is read once from resources at construction and reused for every resolve call.
     */
    private final String cloudPackageName;
    private final PlayMarketLinkBuilder intentBuilder;

    public CloudResolver(@NonNull Context context) {
        super(context);
        this.intentBuilder = new PlayMarketLinkBuilder(context);
        this.cloudPackageName = context.getString(R.string.cloud_package_name);
    }

    @Nullable
    @Override
    public Segue resolve(@NonNull String url) {
        String cloudPackageUrl = this.cloudPackageName + "&referrer=" + url;
        Intent intent = this.intentBuilder.buildPlayMarketIntent(cloudPackageUrl);
        // If the activity query yields the empty-list default, the resolver returns null instead
        // of an intent nothing can open.
        List<?> resolveInfos = (List<?>) PackageSafeUtils.from(getContext()).queryActivities(intent, 0).withDefault(new ArrayList<>()).execute();
        if (resolveInfos.isEmpty()) {
            return null;
        } else {
            return new IntentAction(intent);
        }
    }
}
