/*
 * Builds VIEW intents that open a URL in a new task. buildPlayMarketIntent formats the package
 * name into either the web or the native store link template, chosen by whether the store app is
 * available.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.utils.PlayMarketUtils;

public class PlayMarketLinkBuilder {

    private final Context context;

    public PlayMarketLinkBuilder(Context context) {
        // The application context is kept, so the builder does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public Intent buildViewIntent(String urlString) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Intent buildPlayMarketIntent(String packageName) {
        return buildViewIntent(buildLinkUrl(packageName));
    }

    private String buildLinkUrl(String packageName) {
        // The web template is used only when the store app is neither installed nor enabled. For
        // example, an installed but disabled store still gets the native link.
        int template = !PlayMarketUtils.isPlayMarketInstalled(context) && !PlayMarketUtils.isPlayMarketEnabled(context) ?
                R.string.play_market_web_link_template : R.string.play_market_native_link_template;
        return format(context.getString(template), packageName);
    }

    private static String format(String template, String value) {
        return String.format(template, value);
    }
}
