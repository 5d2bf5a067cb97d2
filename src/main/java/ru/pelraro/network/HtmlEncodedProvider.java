/*
 * Decorates another request config: every call goes to the base config, and one fixed query
 * parameter is added before the base's platform parameters.
 */
package ru.pelraro.network;

import android.net.Uri;

public class HtmlEncodedProvider implements RequestConfig {

	private final RequestConfig mBaseProvider;

	public HtmlEncodedProvider(RequestConfig baseProvider) {
		mBaseProvider = baseProvider;
	}

	@Override
	public Uri.Builder getUrlBuilder() {
		return mBaseProvider.getUrlBuilder();
	}

	@Override
	public String getUserAgent() {
		return mBaseProvider.getUserAgent();
	}

	@Override
	public void getPlatformSpecificParams(Uri.Builder builder) {
		// Appended before the base's own parameters, so it precedes them in the query.
		builder.appendQueryParameter("htmlencoded", String.valueOf(false));
		mBaseProvider.getPlatformSpecificParams(builder);
	}

	@Override
	public void sign(Uri.Builder builder, SigningKeyProvider provider) {
		mBaseProvider.sign(builder, provider);
	}
}
