/*
 * Wraps another RequestConfig and forwards everything to it except the url builder, which starts
 * from the fixed url.
 */
package ru.pelraro.data.cmd.server;

import android.net.Uri;

import ru.pelraro.network.RequestConfig;

/**
 * A full url as the base of the request, with the user agent, platform params and signing of the
 * given host.
 */
public class FixedUrlConfig implements RequestConfig {
    private final RequestConfig delegate;
    private final String url;

    public FixedUrlConfig(RequestConfig delegate, String url) {
        this.delegate = delegate;
        this.url = url;
    }

    @Override
    public void getPlatformSpecificParams(Uri.Builder builder) {
        delegate.getPlatformSpecificParams(builder);
    }

    @Override
    public String getUserAgent() {
        return delegate.getUserAgent();
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        // Parses the url anew on each call, so params added to one builder never leak into the
        // next request's url.
        return Uri.parse(url).buildUpon();
    }

    @Override
    public void sign(Uri.Builder builder, SigningKeyProvider keyProvider) {
        delegate.sign(builder, keyProvider);
    }
}
