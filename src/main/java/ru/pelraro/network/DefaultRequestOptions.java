/*
 * Immutable holder for the three request flags, each fixed at construction and returned unchanged
 * by its getter; the constructor takes them in secure, cacheable, retryable order.
 */
package ru.pelraro.network;

public class DefaultRequestOptions implements RequestConfig.RequestOptions {
	private final boolean secure;
	private final boolean cacheable;
	private final boolean retryable;

	public DefaultRequestOptions(boolean secure, boolean cacheable, boolean retryable) {
		this.secure = secure;
		this.cacheable = cacheable;
		this.retryable = retryable;
	}

	@Override
	public boolean isSecure() {
		return secure;
	}

	@Override
	public boolean isRetryable() {
		return retryable;
	}

	@Override
	public boolean isCacheable() {
		return cacheable;
	}
}
