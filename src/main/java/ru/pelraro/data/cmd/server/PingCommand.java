/*
 * Host provider for the ping request that reads the first and current install sources from
 * preferences. When both stored values are non-empty, it uses the base URL builder. Otherwise it
 * merges the given base URI with the platform parameters and caches the resulting builder after
 * first use.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.MailApplication;
import ru.pelraro.serverapi.ApiHostProvider;
import ru.pelraro.utils.UriMerger;
import ru.pelraro.util.log.Log;

public class PingCommand extends ApiHostProvider {

    public static final Log log = Log.getLog(MailApplication.class);
    private final Uri baseUri;
    private Uri.Builder urlBuilder;


    public PingCommand(Context context, Uri baseUri) {
        super(context, "ping", new PingParamsProvider(context));
        this.baseUri = baseUri;
    }

    private Uri.Builder buildUrlBuilder() {
        // The builder is created once and cached. Later calls return the same builder object,
        // including any parameters a caller has already appended to it.
        if (urlBuilder == null) {
            Uri.Builder builder = new Uri.Builder();
            // The platform parameters are collected into an empty builder first, so that UriMerger
            // can merge them onto baseUri.
            getPlatformSpecificParams(builder);
            Uri platformParams = builder.build();
            urlBuilder = UriMerger.merge(baseUri, platformParams).buildUpon();
        }
        return urlBuilder;
    }

    @Override
    public String getCurrentSource() {
        // A missing preference yields "", and getUrlBuilder treats that the same as an unset
        // value.
        return getPreferences().getString(getCurrentSourceKey(), "");
    }

    @Override
    public String getFirstSource() {
        return getPreferences().getString(getFirstSourceKey(), "");
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        String firstToken = getFirstSource();
        String currentToken = getCurrentSource();
        // both stored values are needed to use the regular url builder
        if (!TextUtils.isEmpty(firstToken) && !TextUtils.isEmpty(currentToken)) {
            return super.getUrlBuilder();
        }
        return buildUrlBuilder();
    }
}
