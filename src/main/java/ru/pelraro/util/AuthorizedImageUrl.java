package ru.pelraro.util;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image url that carries a credential as a query parameter. The credential is left out of the
 * cache key, so a cached image stays valid when the token changes.
 */
public class AuthorizedImageUrl extends GlideUrl {

    private final String cacheKey;

    public AuthorizedImageUrl(String url, String parameterName, String parameterValue) {
        super(Uri.parse(url).buildUpon().appendQueryParameter(parameterName, parameterValue).build().toString());
        cacheKey = url;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
