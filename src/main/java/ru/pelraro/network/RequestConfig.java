/*
 * Describes how a request URL is built: platform parameters and a signature are written into a
 * Uri.Builder. Nested interfaces supply per-request flags and the signing key.
 */
package ru.pelraro.network;

import android.net.Uri;

public interface RequestConfig {

    void getPlatformSpecificParams(Uri.Builder builder);

    String getUserAgent();

    Uri.Builder getUrlBuilder();

    void sign(Uri.Builder builder, SigningKeyProvider keyProvider);

    interface RequestOptions {

        boolean isSecure();

        boolean isRetryable();

        boolean isCacheable();

    }

    interface SigningKeyProvider {

        String getSigningKey();

    }

}
